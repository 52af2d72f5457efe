/*
 * Robolectric tests that drive MainActivity through simulated connectivity and through direct
 * calls to its WebView's client callbacks. They then check the URL the WebView last loaded, the
 * reload button's visibility and the dialogs shown. Each test fixes the network state with
 * setNetwork before start builds the activity, because startup itself is expected to branch on
 * connectivity. The remaining helpers read state back through Robolectric shadows, so no real page
 * is ever fetched.
 */
package com.lanvimex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MAIN_URL = "https://www.api-provider.example/xml-api-integrations.aspx";
    private static final String ERROR_PAGE = "file:///android_asset/myerror.html";
    /**
     * Prefix only: tests append a page name such as "family-package.aspx" to form full URLs.
     */
    private static final String HOLIDAYS = "http://www.holiday-tours.example/holidays/dubai-";

    /**
     * Wi-Fi and mobile get the same state, so the activity sees one consistent answer whichever
     * network type it queries. Availability stays true while the detailed state and the connected
     * flag follow the argument.
     */
    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected));
        }
    }

    /**
     * The network must be set before setup, since setup runs the creation and resume callbacks
     * that decide between the main URL and the error page.
     */
    private static MainActivity start(boolean connected) {
        setNetwork(connected);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webViewmain);
    }

    private static Button reloadButton(MainActivity activity) {
        return activity.findViewById(R.id.reloadData);
    }

    /**
     * The shadow only records loadUrl calls, so this is the URL the activity last asked for, not a
     * fetched page.
     */
    private static String lastUrl(MainActivity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /**
     * Taken from the shadow so tests can call its callbacks directly, as if the WebView had fired
     * them.
     */
    private static WebViewClient client(MainActivity activity) {
        return shadowOf(webView(activity)).getWebViewClient();
    }

    @Test
    public void onlineStartLoadsTheMainUrlAndHidesTheReloadButton() {
        MainActivity activity = start(true);

        assertEquals(MAIN_URL, lastUrl(activity));
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        assertTrue(webView(activity).getSettings().getDomStorageEnabled());
        assertEquals(View.GONE, reloadButton(activity).getVisibility());
    }

    @Test
    public void offlineStartShowsTheAlertWithRetryAndTheErrorPage() {
        MainActivity activity = start(false);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The title view uses the appcompat id because this is the support-library AlertDialog.
        assertEquals("ERROR !!", ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().contains("Network Unavailable!"));
        assertEquals(ERROR_PAGE, lastUrl(activity));
        assertEquals(View.VISIBLE, reloadButton(activity).getVisibility());

        Button retry = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("Retry", retry.getText().toString());
        retry.performClick();
        // Idling the main looper runs anything the click queued, so the dismissal is settled
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    @Test
    public void reloadButtonRetriesOfflineThenLoadsTheMainUrlOnceOnline() {
        MainActivity activity = start(false);
        Dialog firstAlert = ShadowDialog.getLatestDialog();

        reloadButton(activity).performClick();
        // Each reload click while offline must build a new alert rather than reshow the first one.
        assertNotSame(firstAlert, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ERROR_PAGE, lastUrl(activity));
        assertEquals(View.VISIBLE, reloadButton(activity).getVisibility());

        // Connectivity flips after creation, so this passes only if the reload click rechecks the
        // network at click time.
        setNetwork(true);
        reloadButton(activity).performClick();
        assertEquals(MAIN_URL, lastUrl(activity));
        assertEquals(View.GONE, reloadButton(activity).getVisibility());
    }

    @Test
    public void loadErrorShowsTheErrorPageAndReloadRetriesTheFailingUrl() {
        MainActivity activity = start(true);
        String failingUrl = HOLIDAYS + "family-package.aspx";

        // Simulates a DNS failure on a sub-page through the four-argument callback. Reload must
        // then retry that failing URL rather than MAIN_URL.
        client(activity).onReceivedError(webView(activity), WebViewClient.ERROR_HOST_LOOKUP, "lookup failed", failingUrl);
        assertEquals(ERROR_PAGE, lastUrl(activity));
        assertEquals(View.VISIBLE, reloadButton(activity).getVisibility());

        reloadButton(activity).performClick();
        assertEquals(failingUrl, lastUrl(activity));
    }

    @Test
    public void onlyTheFourListedPagesLoadWhateverTheirCase() {
        MainActivity activity = start(true);
        WebViewClient client = client(activity);
        WebView view = webView(activity);

        assertFalse(client.shouldOverrideUrlLoading(view, MAIN_URL.toUpperCase()));
        assertFalse(client.shouldOverrideUrlLoading(view, HOLIDAYS + "honeymoon-package.aspx"));
        assertFalse(client.shouldOverrideUrlLoading(view, HOLIDAYS.toUpperCase() + "ADVENTURE-package.aspx"));
        assertFalse(client.shouldOverrideUrlLoading(view, HOLIDAYS + "Family-Package.ASPX"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://elsewhere.example/"));
        assertTrue(client.shouldOverrideUrlLoading(view, HOLIDAYS + "family-package.aspx/"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https" + HOLIDAYS.substring(4) + "family-package.aspx"));
    }

    @Test
    public void loadingDialogShowsOnTheFirstResourceAndClosesWhenThePageFinishes() {
        MainActivity activity = start(true);
        WebViewClient client = client(activity);

        // A finish callback before any resource has loaded, with no dialog yet shown, must leave
        // the activity running.
        client.onPageFinished(webView(activity), MAIN_URL);
        assertFalse(activity.isFinishing());

        client.onLoadResource(webView(activity), MAIN_URL);
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Later resources in the same page reuse the dialog already showing instead of opening
        // another one.
        client.onLoadResource(webView(activity), MAIN_URL + "?style.css");
        assertSame(loading, ShadowDialog.getLatestDialog());

        client.onPageFinished(webView(activity), MAIN_URL);
        assertFalse(loading.isShowing());
    }

    @Test
    public void backReturnsToTheEarlierPageThenFinishesTheActivity() {
        MainActivity online = start(true);
        // One navigation to a listed page through the client. Back should then return the WebView
        // to MAIN_URL and keep the activity open.
        client(online).shouldOverrideUrlLoading(webView(online), HOLIDAYS + "family-package.aspx");
        online.onBackPressed();
        assertEquals(MAIN_URL, lastUrl(online));
        assertFalse(online.isFinishing());

        // A fresh activity with no navigation finishes on back in both states. That includes the
        // offline start, even though it has already loaded the error page.
        for (boolean connected : new boolean[] {true, false}) {
            MainActivity activity = start(connected);
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }
}
