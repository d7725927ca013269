/*
 * Exercises MainActivity and the home tab: tab switching by hide/show and the refresh flags it
 * lowers, the first-run agreement dialog, how the home WebView loads and routes links, its refresh
 * paths and the 600-second reload rule, and the scanner. Tests read the WebView's last POST from
 * ShadowPostWebView. They clear postedUrl before an action, so a null afterwards proves that
 * nothing was posted.
 */
package com.talrorio.qytk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import publicdata.Data;

/** The start, the two tabs and the home tab. */
public class MainActivityTest extends AppTest {

    static WebView homeWeb(MainActivity a) {
        // The home fragment places its WebView inside R.id.refresh_layout.
        return web(home(a).getView(), R.id.refresh_layout);
    }

    /**
     * Text of the custom-layout toasts, read from their error view.
     */
    static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.error)).getText().toString();
    }

    @Test
    public void launchOpensHomeTabAndTabsSwitchWithHideShow() {
        MainActivity a = launch();
        assertFalse(home(a).isHidden());
        assertTrue(sou(a).isHidden());
        assertEquals("题库", ((TextView) a.findViewById(R.id.space_title)).getText().toString());
        WebView souWeb = web(sou(a).getView(), R.id.sou_refresh_layout);
        // Cleared so that the check below sees only the POST caused by showing the tab.
        shadow(souWeb).postedUrl = null;
        // With refreshy raised, showing the 我的课程 tab posts mycart.jsp and lowers the flag to 0.
        Data.setrefreshy("1");
        a.findViewById(R.id.tab_sou).performClick();
        idle();
        assertTrue(home(a).isHidden());
        assertFalse(sou(a).isHidden());
        assertEquals(INDEX + "mycart.jsp", shadow(souWeb).postedUrl);
        assertEquals("0", Data.getrefreshy());
        // In the same way, refresh is lowered once the home tab is shown again.
        Data.setrefresh("1");
        a.findViewById(R.id.tab_home).performClick();
        idle();
        assertFalse(home(a).isHidden());
        assertEquals("0", Data.getrefresh());
    }

    @Test
    public void agreementShowsTextsAndAgreeingLoadsHome() {
        // Without FIRST, the agreement dialog opens and the home page is not loaded yet.
        MainActivity a = launchAsIs();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        WebView yx = d.findViewById(R.id.WebViewyx);
        assertEquals("file:///android_asset/index.html", shadowOf(yx).getLastLoadedUrl());
        assertNull(shadow(homeWeb(a)).postedUrl);
        WebViewClient client = shadowOf(yx).getWebViewClient();
        // The show11 and show22 links load the two texts. The first must contain the service
        // number and no leftover dianhua placeholder.
        client.shouldOverrideUrlLoading(yx, "http://localhost/show11");
        String html = shadowOf(yx).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("用户服务协议") && html.contains("400-000-0000") && !html.contains("dianhua"));
        // While a text is shown, positiveButtonb is visible and negativeButtonx is hidden.
        // positiveButtonb returns to the index page and brings negativeButtonx back.
        assertEquals(View.VISIBLE, d.findViewById(R.id.positiveButtonb).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.negativeButtonx).getVisibility());
        client.shouldOverrideUrlLoading(yx, "http://localhost/show22");
        assertTrue(shadowOf(yx).getLastLoadDataWithBaseURL().data.contains("隐私保护"));
        d.findViewById(R.id.positiveButtonb).performClick();
        assertEquals("file:///android_asset/index.html", shadowOf(yx).getLastLoadedUrl());
        assertEquals(View.VISIBLE, d.findViewById(R.id.negativeButtonx).getVisibility());
        // negativeButtonx accepts: the dialog closes, FIRST is saved as 1, and the default home
        // page wap.jsp is posted.
        d.findViewById(R.id.negativeButtonx).performClick();
        assertFalse(d.isShowing());
        assertEquals("1", a.getSharedPreferences("configx", Context.MODE_PRIVATE).getString("FIRST", ""));
        assertEquals(INDEX + "wap.jsp", shadow(homeWeb(a)).postedUrl);
    }

    @Test
    @SuppressWarnings("removal")
    public void decliningTheAgreementEndsTheApp() {
        launchAsIs();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // System.exit would end the test run: it is turned into an exception here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allowing every other permission lets the finally block remove this manager again.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // positiveButtonx declines: the app shows its toast and exits with status 0 without
            // saving FIRST.
            d.findViewById(R.id.positiveButtonx).performClick();
            fail("the app did not end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("因您暂未同意，App已关闭运行！", ShadowToast.getTextOfLatestToast());
        assertNotEquals("1", app().getSharedPreferences("configx", Context.MODE_PRIVATE).getString("FIRST", ""));
    }

    @Test
    public void homePagePostsSavedCourseAndPageEndClosesLoadingDialog() {
        // A tkurl saved in configy becomes the page posted at start instead of the default.
        app().getSharedPreferences("configy", Context.MODE_PRIVATE).edit().putString("tkurl", INDEX + "tku.jsp?id=7").commit();
        MainActivity a = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        WebView w = homeWeb(a);
        assertEquals(INDEX + "tku.jsp?id=7", shadow(w).postedUrl);
        assertEquals(BODY, shadow(w).postedBody);
        // A loading dialog shows while the page loads, and onPageFinished closes it.
        Dialog load = ShadowDialog.getLatestDialog();
        assertTrue(load.isShowing());
        shadow(w).getWebViewClient().onPageFinished(w, INDEX);
        assertFalse(load.isShowing());
    }

    @Test
    public void homePageLinkOpensPageScreenWithHttps() {
        MainActivity a = launch();
        WebView w = homeWeb(a);
        // Returning true keeps the home WebView from loading the link itself. Sparezi is started
        // for a result, and the link, switched to https, is left in Data.A.
        assertTrue(shadow(w).getWebViewClient().shouldOverrideUrlLoading(w, INDEX + "show.jsp?id=3"));
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Sparezi.class.getName(), started.getComponent().getClassName());
        assertEquals("https://m.talrorio.example/show.jsp?id=3", Data.getA());
    }

    @Test
    public void homeLinkRules() {
        MainActivity a = launch();
        WebView w = homeWeb(a);
        WebViewClient client = shadow(w).getWebViewClient();
        android.content.SharedPreferences configy = a.getSharedPreferences("configy", Context.MODE_PRIVATE);
        // a course link: loading toast, saved as the next home page, POSTed
        client.shouldOverrideUrlLoading(w, INDEX + "tku.jsp?id=9");
        assertEquals("  课程数据加载中...   ", toastText());
        assertEquals(INDEX + "tku.jsp?id=9", configy.getString("tkurl", ""));
        assertEquals(INDEX + "tku.jsp?id=9", shadow(w).postedUrl);
        // another same-host page clears it
        client.shouldOverrideUrlLoading(w, INDEX + "list.jsp");
        assertEquals("", configy.getString("tkurl", "x"));
        assertEquals(INDEX + "list.jsp", shadow(w).postedUrl);
        // news.jsp shows the return-home hint
        client.shouldOverrideUrlLoading(w, INDEX + "news.jsp");
        assertEquals(View.VISIBLE, a.findViewById(R.id.space_memu_title).getVisibility());
        // another host is loaded by GET
        client.shouldOverrideUrlLoading(w, "http://other.example/a.jsp");
        assertEquals("http://other.example/a.jsp", shadowOf(w).getLastLoadedUrl());
        assertEquals(INDEX + "news.jsp", shadow(w).postedUrl);
        // "home" anywhere opens the page screen, even on a login link
        client.shouldOverrideUrlLoading(w, INDEX + "homez.jsp?login.jsp");
        assertEquals(Sparezi.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(w, INDEX + "login.jsp");
        assertEquals(zzz.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeRefreshes() {
        MainActivity a = launch();
        WebView w = homeWeb(a);
        // Saved after launch, so only onRefresh can have picked it up.
        a.getSharedPreferences("configy", Context.MODE_PRIVATE).edit().putString("tkurl", INDEX + "tku.jsp?id=2").commit();
        Data.setwebtime("0");
        home(a).onRefresh();
        assertEquals(INDEX + "tku.jsp?id=2", shadow(w).postedUrl);
        // A refresh also stamps webtime with the current second.
        assertNotEquals("0", Data.getwebtime());
        // the return-home hint reloads the current home and hides itself
        View hint = a.findViewById(R.id.space_memu_title);
        hint.setVisibility(View.VISIBLE);
        shadow(w).postedUrl = null;
        hint.performClick();
        assertEquals(INDEX + "tku.jsp?id=2", shadow(w).postedUrl);
        // The hint click also blanks the current page through a javascript: URL.
        assertEquals("javascript:document.body.innerHTML=\"\"", shadowOf(w).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    @Test
    public void homeReloadsWhenShownAfterMoreThan600sWithCourseToast() throws Exception {
        MainActivity a = launch();
        WebView w = homeWeb(a);
        WebViewClient client = shadow(w).getWebViewClient();
        // Saves tkurl and refreshes; then list.jsp clears tkurl again, so a later reload has no
        // saved course.
        client.shouldOverrideUrlLoading(w, INDEX + "tku.jsp?id=9");
        home(a).onRefresh();
        client.shouldOverrideUrlLoading(w, INDEX + "list.jsp");
        long now = waitForFreshSecond();
        // A webtime exactly 600 seconds old is not stale, so showing the tab posts nothing.
        Data.setwebtime(String.valueOf(now - 600));
        showAgain(a, R.id.tab_sou, R.id.tab_home, w);
        assertNull(shadow(w).postedUrl);
        // the cleared tkurl falls back to the default home page
        Data.setwebtime(String.valueOf(now - 601));
        // With datatip raised, the reload also shows the course toast and lowers the flag.
        Data.setdatatip("1");
        showAgain(a, R.id.tab_sou, R.id.tab_home, w);
        assertEquals(INDEX + "wap.jsp", shadow(w).postedUrl);
        assertEquals("  课程数据加载中...   ", toastText());
        assertEquals("0", Data.getdatatip());
    }

    /**
     * If under 200 ms of the current second remain, this waits 250 ms so the returned second is
     * still current when the fragment reads the clock. Otherwise a webtime of now-600 could
     * already be 601 seconds old and trigger a reload.
     */
    static long waitForFreshSecond() throws InterruptedException {
        if (System.currentTimeMillis() % 1000 > 800) {
            Thread.sleep(250);
        }
        return System.currentTimeMillis() / 1000;
    }

    /** Leaves a tab for the other and shows it again, forgetting what its WebView posted. */
    static void showAgain(MainActivity a, int away, int back, WebView w) {
        a.findViewById(away).performClick();
        idle();
        // Cleared between leaving and returning, so only the POST made on return is seen.
        shadow(w).postedUrl = null;
        a.findViewById(back).performClick();
        idle();
    }

    @Test
    public void scanIconStartsScannerAndScannedLinkIsRouted() {
        MainActivity a = launch();
        WebView w = homeWeb(a);
        a.findViewById(R.id.Spareview_scan).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadow(w).postedUrl = null;
        // A cancelled scan with no data leaves the page as it was.
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertNull(shadow(w).postedUrl);
        a.findViewById(R.id.Spareview_scan).performClick();
        scan = shadowOf(a).getNextStartedActivityForResult().intent;
        // A scanned course link is handled like a tapped one: it is posted and saved as tkurl.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", INDEX + "tku.jsp?id=4"));
        assertEquals(INDEX + "tku.jsp?id=4", shadow(w).postedUrl);
        assertEquals(INDEX + "tku.jsp?id=4", a.getSharedPreferences("configy", Context.MODE_PRIVATE).getString("tkurl", ""));
    }
}
