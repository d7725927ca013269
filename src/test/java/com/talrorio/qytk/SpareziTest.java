/*
 * Robolectric tests for the Sparezi page screen, plus the WebView behaviour that home, the course
 * tab and Sparezi share. open() routes a home link through MainActivity's WebViewClient and builds
 * Sparezi from the intent it started for a result. Later taps go straight to Sparezi's own
 * WebViewClient via tap(). Checks read the recorded POST, the title view, Robolectric's started
 * intents and results, toasts, and the static Data flags. Results that Sparezi sets are handed
 * back to MainActivity by hand, to follow how it routes leaving links.
 */
package com.talrorio.qytk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import publicdata.Data;

/** The page screen, and what every WebView screen shares. */
public class SpareziTest extends AppTest {
    /**
     * Starting page for most tests. It is already https, carries the title "重点资料" and hides the
     * comment bar.
     */
    static final String SHOW = "https://m.talrorio.example/show.jsp?id=1";

    /** Opens the page screen from a home link, as a tap does. */
    static Sparezi open(MainActivity a, String url) {
        // The home client starts Sparezi for a result, and start() builds the screen from that
        // intent. This lets a test later return the screen's result to MainActivity.
        WebView w = MainActivityTest.homeWeb(a);
        shadow(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        return start(Sparezi.class, shadowOf(a).getNextStartedActivityForResult().intent);
    }

    static WebView page(Sparezi s) {
        // The page WebView is found through the decor view, under refresh_layout.
        return web(s.getWindow().getDecorView(), R.id.refresh_layout);
    }

    static String title(Sparezi s) {
        return ((TextView) s.findViewById(R.id.spacezi_title)).getText().toString();
    }

    static void tap(Sparezi s, String url) {
        // The client is looked up again on each tap, so a tap always goes through whichever client
        // the page holds now.
        shadow(page(s)).getWebViewClient().shouldOverrideUrlLoading(page(s), url);
    }

    @Test
    public void pageScreenPostsItsPageWithTitleAndCommentBarOnArticles() {
        MainActivity a = launch();
        Sparezi s = open(a, "http://m.talrorio.example/Article/12.html");
        // The http article link is posted as https, with the shared BODY.
        assertEquals("https://m.talrorio.example/Article/12.html", shadow(page(s)).postedUrl);
        assertEquals(BODY, shadow(page(s)).postedBody);
        assertEquals("详细内容", title(s));
        // zilayout2, the comment bar, is visible on Article pages and hidden on SHOW.
        assertEquals(View.VISIBLE, s.findViewById(R.id.zilayout2).getVisibility());
        Sparezi other = open(a, SHOW);
        assertEquals("重点资料", title(other));
        assertEquals(View.GONE, other.findViewById(R.id.zilayout2).getVisibility());
    }

    @Test
    public void titleRules() {
        Sparezi s = open(launch(), SHOW);
        // Each row holds a path and the title it must set. For ks.jsp the title depends on the
        // query: da=0, da=0 with chpt, da=1 and uid=4 each give a different title.
        String[][] cases = {
                {"homex.jsp", "个人中心"}, {"home.jsp", "题库中心"}, {"zx.jsp?id=2", "题库在线学习"},
                {"ks.jsp?uid=1&da=0", "在线顺序做题"}, {"ks.jsp?uid=1&da=0&chpt=3", "章节题库练习"},
                {"ks.jsp?uid=1&da=1", "背题模式"}, {"ks.jsp?uid=4", "收藏练习"}, {"paihang.jsp", "排行榜"}};
        for (String[] c : cases) {
            tap(s, "http://m.talrorio.example/" + c[0]);
            // The path is the failure message, so a failing row names itself.
            assertEquals(c[0], c[1], title(s));
        }
        // a link that names no listed page is loaded as tapped
        tap(s, INDEX + "other.jsp");
        // A path outside the table is still posted, at the address as tapped.
        assertEquals(INDEX + "other.jsp", shadow(page(s)).postedUrl);
    }

    @Test
    public void ownBackStackGoesBackThenCloses() {
        Sparezi s = open(launch(), SHOW);
        tap(s, "http://m.talrorio.example/ks.jsp?uid=2");
        // The tapped page is pushed, so the back tap below has somewhere to return to.
        assertEquals("https://m.talrorio.example/ks.jsp?uid=2", shadow(page(s)).postedUrl);
        assertEquals("在线模拟考试", title(s));
        // the same page with other values replaces nothing and is not pushed
        tap(s, "http://m.talrorio.example/ks.jsp?uid=3");
        assertEquals("错题重做", title(s));
        WebView w = page(s);
        // The first back tap leaves only the SHOW entry, because uid=3 was not pushed.
        s.findViewById(R.id.space_memu_title).performClick();
        assertEquals(SHOW, shadow(w).postedUrl);
        assertEquals("重点资料", title(s));
        assertFalse(s.isFinishing());
        s.findViewById(R.id.space_memu_title).performClick();
        // A back tap with only the starting entry left closes the screen.
        assertTrue(s.isFinishing());
        // each screen starts its own back stack, however many were left by the exit button
        MainActivity a = launch();
        // Fifty rounds of open, tap and exit. Each new screen must still close on the exit button,
        // which shows that stacks left behind do not carry over.
        for (int i = 0; i < 50; i++) {
            Sparezi t = open(a, SHOW);
            tap(t, "http://m.talrorio.example/blog.jsp");
            t.findViewById(R.id.index_memu_title).performClick();
            assertTrue(t.isFinishing());
        }
    }

    @Test
    public void studyPagesReplaceTheirEntryInTheBackStack() {
        Sparezi s = open(launch(), SHOW);
        tap(s, "http://m.talrorio.example/zx.jsp?id=1");
        tap(s, "http://m.talrorio.example/blog.jsp");
        tap(s, "http://m.talrorio.example/zx.jsp?id=2");
        WebView w = page(s);
        s.findViewById(R.id.space_memu_title).performClick();
        // The stack held SHOW, zx id=1, blog and zx id=2, and going back posts zx id=2. The second
        // study page took the first one's entry instead of being pushed.
        assertEquals("https://m.talrorio.example/zx.jsp?id=2", shadow(w).postedUrl);
    }

    @Test
    public void leavingLinksAreRoutedByMainActivity() {
        MainActivity a = launch();
        Sparezi s = open(a, SHOW);
        tap(s, "http://m.talrorio.example/mycart.jsp");
        // mycart.jsp is not loaded in Sparezi: the screen finishes and zeroes carttime.
        assertTrue(s.isFinishing());
        assertEquals("0", Data.getcarttime());
        WebView souWeb = SouFragmentTest.souWeb(a);
        shadow(souWeb).postedUrl = null;
        // The result is fed back to MainActivity, which shows the course tab and posts mycart.jsp.
        shadowOf(a).receiveResult(new Intent(a, Sparezi.class), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
        assertFalse(sou(a).isHidden());
        assertEquals(INDEX + "mycart.jsp", shadow(souWeb).postedUrl);

        Sparezi b = open(a, SHOW);
        tap(b, "http://m.talrorio.example/wap.jsp");
        // wap.jsp returns statestr "no", which MainActivity answers by showing the home tab.
        assertEquals("no", shadowOf(b).getResultIntent().getStringExtra("statestr"));
        shadowOf(a).receiveResult(new Intent(a, Sparezi.class), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        idle();
        assertFalse(home(a).isHidden());

        Sparezi c = open(a, SHOW);
        tap(c, "http://m.talrorio.example/login.jsp");
        shadowOf(a).receiveResult(new Intent(a, Sparezi.class), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // A login result makes MainActivity start zzz.
        assertEquals(zzz.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        tap(c, "tel:4000000000");
        Intent view = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A tel: link leaves the app as an ACTION_VIEW intent carrying the same address.
        assertEquals("tel:4000000000", view.getDataString());
    }

    /** The phone's gallery, which Robolectric lacks: records the picture it is given. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        /**
         * Static, so the test can read the inserted path after the save. Each insert overwrites
         * it.
         */
        static String inserted;

        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            // The file path is returned as the inserted item's string, as the system call would
            // return a content string.
            inserted = imagePath;
            return imagePath;
        }
    }

    @Test
    @Config(shadows = {ShadowPostWebView.class, ShadowGallery.class})
    public void savePictureNeedsStoragePermission() {
        Sparezi s = open(launch(), SHOW);
        tap(s, "http://m.talrorio.example/saveimage.png");
        // Without storage permission, the save ends in a toast starting with "抱歉".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("抱歉"));
        shadowOf(s.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(s, "http://m.talrorio.example/saveimage.png");
        // Runs the queued save work before its toast and file are checked.
        idle();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The path handed to the gallery must point at a written, non-empty file.
        assertTrue(new File(ShadowGallery.inserted).length() > 0);
        // After a save, the page is told through its downloadQRCodeSuccessCb script function.
        assertEquals("javascript:downloadQRCodeSuccessCb()", shadowOf(page(s)).getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsBackTheChosenFileOrNothing() {
        Sparezi s = open(launch(), SHOW);
        WebView w = page(s);
        // A one-slot array lets the anonymous callback store the value it receives.
        final Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value;
            }
        };
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        // The file chooser params are passed as null.
        chrome.onShowFileChooser(w, callback, null);
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A chosen file comes back as a one-element array with that Uri.
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://media/1")}, got[0]);
        chrome.onShowFileChooser(w, callback, null);
        pick = shadowOf(s).getNextStartedActivityForResult();
        // got[0] still holds the earlier Uri, so the null assert below proves that the cancel
        // called back with null.
        shadowOf(s).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }

    @Test
    public void pageRefreshSkipsFormPages() {
        Sparezi s = open(launch(), SHOW);
        WebView w = page(s);
        shadow(w).postedUrl = null;
        s.onRefresh();
        // A refresh reposts the current page.
        assertEquals(SHOW, shadow(w).postedUrl);
        tap(s, "http://m.talrorio.example/ks.jsp?uid=2");
        shadow(w).postedUrl = null;
        // The static onRefreshxx reposts the open screen's current page without needing an
        // instance.
        Sparezi.onRefreshxx();
        assertEquals("https://m.talrorio.example/ks.jsp?uid=2", shadow(w).postedUrl);
        tap(s, "http://m.talrorio.example/fb.jsp");
        shadow(w).postedUrl = null;
        // fb.jsp is a form page, so refresh leaves it alone and posts nothing.
        s.onRefresh();
        assertNull(shadow(w).postedUrl);
    }

    @Test
    public void staticFilesComeFromAssetsOnEveryScreen() {
        MainActivity a = launch();
        WebView[] views = {MainActivityTest.homeWeb(a), SouFragmentTest.souWeb(a), page(open(a, SHOW))};
        for (WebView w : views) {
            WebViewClient client = shadow(w).getWebViewClient();
            // Paths under /wap/ that exist in the assets are answered locally, typed by extension.
            WebResourceResponse r = client.shouldInterceptRequest(w, "http://m.talrorio.example/wap/index.html");
            assertEquals("text/html", r.getMimeType());
            // A missing asset and a non-/wap/ path both return null, so the WebView loads them
            // over the network.
            assertNull(client.shouldInterceptRequest(w, "http://m.talrorio.example/wap/none.png"));
            assertNull(client.shouldInterceptRequest(w, "http://m.talrorio.example/wap.jsp"));
        }
    }

    @Test
    public void pageAlertsAndLeavingAreAnsweredOnEveryScreen() {
        MainActivity a = launch();
        final int[] answered = {0};
        // One JsResult is shared by every call, and its receiver counts each completion.
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answered[0]++;
            }
        });
        for (WebView w : new WebView[]{MainActivityTest.homeWeb(a), SouFragmentTest.souWeb(a), page(open(a, SHOW))}) {
            WebChromeClient chrome = shadowOf(w).getWebChromeClient();
            assertTrue(chrome.onJsAlert(w, SHOW, "a", result));
            assertTrue(chrome.onJsBeforeUnload(w, SHOW, "b", result));
        }
        // Three screens times two callbacks gives 6, so each handler completes the result once.
        assertEquals(6, answered[0]);
    }

    @Test
    public void errorsShowTheTapToRetryPageOnEveryScreen() {
        MainActivity a = launch();
        Sparezi s = open(a, SHOW);
        // Each row pairs a screen with the address its retry link must target.
        Object[][] screens = {
                {MainActivityTest.homeWeb(a), INDEX + "wap.jsp"},
                {SouFragmentTest.souWeb(a), INDEX + "mycart.jsp"},
                {page(s), SHOW}};
        for (Object[] screen : screens) {
            WebView w = (WebView) screen[0];
            String retry = "<a href='" + screen[1] + "'>";
            // A "404 Not Found" title alone is enough to replace the page with the retry page,
            // built by loadDataWithBaseURL.
            shadowOf(w).getWebChromeClient().onReceivedTitle(w, "404 Not Found");
            assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains(retry));
            shadowOf(w).pushEntryToHistory("x");
            // Error code -2 with the failing address gives the same retry page.
            shadowOf(w).getWebViewClient().onReceivedError(w, -2, "offline", (String) screen[1]);
            assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains(retry));
        }
        assertEquals("1", Data.getrefresh());
        // Errors on any screen leave both refresh flags at "1".
        assertEquals("1", Data.getrefreshy());
    }
}
