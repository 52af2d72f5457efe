/*
 * Shows a fixed web page in a WebView, with a bundled error page and a reload button when neither
 * Wi-Fi nor mobile data is connected, and keeps its own back stack of URLs. onCreate clears the
 * WebView and calls loadWebViewData, which either configures and loads the URL or shows an alert,
 * loads the asset page and saves failedUrl. The WebViewClient installed at the end of each load
 * admits only the main URL and three listed pages, pushes each admitted URL onto searchHistory,
 * and sends load errors to the asset page. The reload button retries failedUrl, and Back pops
 * searchHistory, loading the new top or leaving when it empties.
 */
package com.lanvimex.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.ArrayList;

public class MainActivity extends Activity implements View.OnClickListener {
    private Button btnReload;

    private WebView webView;
    ProgressDialog progressDialog;
    String urlToopen = "";
    /**
     * Last URL that could not load; it stays null until a failure, and the reload button does
     * nothing while it is null.
     */
    private String failedUrl;
    private String mainUrl = "https://www.api-provider.example/xml-api-integrations.aspx";
    /**
     * App-side back stack, where the last element is the page most recently admitted;
     * onBackPressed pops from the end.
     */
    private ArrayList<String> searchHistory;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d("test", "test");
        webView = findViewById(R.id.webViewmain);
        btnReload=findViewById(R.id.reloadData);
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        loadWebViewData(mainUrl);
        btnReload.setOnClickListener(this);
        // Created after the first load is requested, and mainUrl is recorded only when the same
        // network check passes, so an offline start leaves this list empty.
        searchHistory = new ArrayList<>();
        if(isNetworkAvailable()&& Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        searchHistory.add(mainUrl);

    }
    private void loadWebViewData(String url) {
        // Both the connection check and the SDK level must hold; otherwise the offline branch
        // runs.
        if(isNetworkAvailable()&& Build.VERSION.SDK_INT >=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            Log.d("test", "clear data");
            btnReload.setVisibility(View.GONE);
            // Replaced by the client set at the end of this method.
            webView.setWebViewClient(new WebViewClient());
            WebSettings webSettings=webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.requestFocus(View.FOCUS_DOWN);
            webView.setFocusableInTouchMode(true);
            webSettings.setDefaultTextEncodingName("utf-8");

            webView.loadUrl(url);
        }

        else
        {
            // Load the offline page
            //set alert
            AlertDialog.Builder builder =new AlertDialog.Builder(this);
            builder.setTitle("ERROR !!");
            builder.setMessage("Sorry there was an error getting data from the Internet.\nNetwork Unavailable!");

            // Retry only dismisses the alert and calls onDestroy; reloading is done through
            // btnReload, which is made visible below.
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {


                    dialog.dismiss();
                    onDestroy();

                }
            });
            builder.create().show();
            // The asset page is shown behind the alert, and the WebView's own history and cache
            // are cleared after it.
            webView.loadUrl("file:///android_asset/myerror.html");
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();
            failedUrl=url;
            btnReload.setVisibility(View.VISIBLE);


        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {

                // A dialog is created only while the field is null; onClick resets it to null
                // before a retry, so a retry shows a fresh dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                    progressDialog.setCancelable(false);
                }
            }

            // Only the listed pages load in the WebView; any other URL is blocked
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Returning true cancels the navigation. Matching ignores case but needs the whole
               // string, scheme included: the family-package URL returns false and is pushed,
               // while the same path over https returns true and is not pushed.
               boolean blockUrl=false;
                if (url.equalsIgnoreCase(MainActivity.this.mainUrl)){
                    Log.d("Test","allow Url main"+url);
                } else if(url.equalsIgnoreCase("http://www.holiday-tours.example/holidays/dubai-honeymoon-package.aspx")){
                    Log.d("Test","allow Url 1"+url);
                } else if(url.equalsIgnoreCase("http://www.holiday-tours.example/holidays/dubai-adventure-package.aspx")){
                    Log.d("Test","allow Url 2"+url);
                } else if(url.equalsIgnoreCase("http://www.holiday-tours.example/holidays/dubai-family-package.aspx")){
                    Log.d("Test","allow Url 3"+url);
                } else{
                    blockUrl=true;
                    Log.d("Test","block Url"+url);
                }
                // Each admitted click is pushed, so following the same link twice adds two entries
                // and needs two Back presses to undo.
                if(!blockUrl)
                    searchHistory.add(url);
                return blockUrl;

            }

            public void onPageFinished(WebView view, String url) {
                try {


                    // If no resource load created the dialog, progressDialog is null here; the
                    // resulting exception is caught and printed.
                    if (progressDialog.isShowing()) {
                        Log.d("test","page finish:");
                        progressDialog.dismiss();
                    }


                } catch (Exception exception) {
                    exception.printStackTrace();

                }
            }

            // Shows the asset page and stores the failing URL so the reload button retries that
            // exact page.
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.d("test", "error");
                webView.loadUrl("file:///android_asset/myerror.html");
                failedUrl=failingUrl;
                btnReload.setVisibility(View.VISIBLE);
            }



        });
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi and mobile connections are checked; any other transport counts as offline.
        NetworkInfo networkInfo= connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo networkInfoMobile=connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return ((networkInfo!=null && networkInfo.isConnected()) || (networkInfoMobile!=null && networkInfoMobile.isConnected()) );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reloadData:
                if(failedUrl!=null)
                {
                    // Clearing the field makes onLoadResource create a new progress dialog for
                    // this retry.
                    progressDialog=null;
                    loadWebViewData(failedUrl);
                    Log.d("test","size:"+searchHistory.size());
                    // The list is empty only after an offline start; if the network is now up,
                    // failedUrl becomes the bottom entry, so Back from it leaves the activity.
                    if(searchHistory.size()==0)
                    {
                        if(isNetworkAvailable())
                        {
                            Log.d("test","mainUrl added:"+searchHistory.size());
                            searchHistory.add(failedUrl);
                            Log.d("test","mainUrl added:"+searchHistory.size());
                        }
                    }
                }

                break;
            default:
                break;
        }
    }


    protected void onResume() {
        super.onResume();

    }
    public void onBackPressed() {
        // Example: with [main, family] Back removes family and loads main; Back again removes
        // main, the list is empty and the activity's default Back runs.
        if(searchHistory.size()>0)
        {
            //deleting the last search url
            searchHistory.remove(searchHistory.size()-1);
            if(searchHistory.size()>0)
            {
                Log.d("test","mainUrl:"+mainUrl);
                webView.loadUrl(searchHistory.get(searchHistory.size()-1));
            }
            else
            {
                super.onBackPressed();
            }

        } else
        {
            super.onBackPressed();
        }
    }





}
