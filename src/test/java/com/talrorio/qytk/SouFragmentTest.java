/*
 * Robolectric tests for the course tab fragment's WebView. They launch MainActivity, find the
 * tab's WebView under sou_refresh_layout, and drive it through its WebViewClient, the title view,
 * the tab buttons and onRefresh. Results are read back from the POST recorded by
 * ShadowPostWebView, from Robolectric's record of started activities and loaded URLs, and from the
 * static Data fields the app shares. Launching already posts the courses page, so tests clear
 * postedUrl before an action to prove that the action itself posted. Data values set in one step,
 * such as carttime, steer what the next step does.
 */
package com.talrorio.qytk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import publicdata.Data;

/** The 我的课程 tab. */
public class SouFragmentTest extends AppTest {

    /**
     * SpareziTest also reaches the course tab's WebView through this helper, in its asset, alert
     * and error checks.
     */
    static WebView souWeb(MainActivity a) {
        return web(sou(a).getView(), R.id.sou_refresh_layout);
    }

    @Test
    public void coursesPageIsPostedAndTitleClickReloadsIt() {
        MainActivity a = launch();
        WebView w = souWeb(a);
        // Launch alone loads the tab: the courses page is POSTed with the shared BODY before the
        // tab is ever shown.
        assertEquals(INDEX + "mycart.jsp", shadow(w).postedUrl);
        assertEquals(BODY, shadow(w).postedBody);
        // Cleared so that the assert after the title click can only pass if that click posted
        // again.
        shadow(w).postedUrl = null;
        // Zeroing carttime lets the last assert show that the reload stamps a new time.
        Data.setcarttime("0");
        a.findViewById(R.id.sou_memu_title).performClick();
        assertEquals(INDEX + "mycart.jsp", shadow(w).postedUrl);
        assertNotEquals("0", Data.getcarttime());
    }

    @Test
    public void courseLinkGoesThroughZztkuBackToHomeWhichLoadsTheCourse() {
        MainActivity a = launch();
        a.findViewById(R.id.tab_sou).performClick();
        // Runs the tasks queued by the tab switch before the WebView is read.
        idle();
        WebView w = souWeb(a);
        // Calling the client directly acts as a tap on a course link inside the page.
        shadow(w).getWebViewClient().shouldOverrideUrlLoading(w, INDEX + "tku.jsp?id=5");
        assertEquals("1", Data.getdatatip());
        // The tapped link is kept in the configy preferences under tkurl. The home tab later posts
        // this same address.
        assertEquals(INDEX + "tku.jsp?id=5", a.getSharedPreferences("configy", Context.MODE_PRIVATE).getString("tkurl", ""));
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(zztku.class.getName(), started.intent.getComponent().getClassName());
        // zztku is started for a result with request code 1.
        assertEquals(1, started.requestCode);
        zztku z = start(zztku.class, started.intent);
        // zztku finishes as soon as it is created, so its result is ready at once.
        assertTrue(z.isFinishing());
        WebView homeWeb = MainActivityTest.homeWeb(a);
        // Cleared so that only the result handling below can set the home page's POST.
        shadow(homeWeb).postedUrl = null;
        // Hands zztku's result code and intent back to MainActivity, as the system would after the
        // finish.
        shadowOf(a).receiveResult(started.intent, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
        idle();
        assertFalse(home(a).isHidden());
        assertEquals(INDEX + "tku.jsp?id=5", shadow(homeWeb).postedUrl);
        // The toast text is compared exactly, including its leading and trailing spaces.
        assertEquals("  课程数据加载中...   ", MainActivityTest.toastText());
    }

    @Test
    public void courseLinkRules() {
        MainActivity a = launch();
        WebView w = souWeb(a);
        WebViewClient client = shadow(w).getWebViewClient();
        client.shouldOverrideUrlLoading(w, "http://m.talrorio.example/ks.jsp?uid=2");
        // A ks.jsp link with uid=2 opens Sparezi instead of loading in the tab.
        assertEquals(Sparezi.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("https://m.talrorio.example/ks.jsp?uid=2", Data.getA());
        client.shouldOverrideUrlLoading(w, INDEX + "login.jsp");
        // login.jsp starts zzz rather than loading in the tab.
        assertEquals(zzz.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // any other link is remembered for the refresh: same host POSTed, other host loaded
        client.shouldOverrideUrlLoading(w, INDEX + "order.jsp");
        assertEquals(INDEX + "order.jsp", shadow(w).postedUrl);
        // The refresh reposts the remembered order.jsp, not the default mycart.jsp.
        sou(a).onRefresh();
        assertEquals(INDEX + "order.jsp", shadow(w).postedUrl);
        client.shouldOverrideUrlLoading(w, "https://other.example/b.jsp");
        // A foreign host goes through loadUrl, so it shows in Robolectric's own record and not in
        // postedUrl.
        assertEquals("https://other.example/b.jsp", shadowOf(w).getLastLoadedUrl());
        shadow(w).postedUrl = null;
        sou(a).onRefresh();
        // After a foreign link, a refresh posts nothing, and the foreign page is still the last
        // one loaded.
        assertNull(shadow(w).postedUrl);
        assertEquals("https://other.example/b.jsp", shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void coursesRefreshUsesRelativeDefaultAndStoresCartTime() {
        MainActivity a = launch();
        WebView w = souWeb(a);
        shadow(w).postedUrl = null;
        Data.setcarttime("0");
        sou(a).onRefresh();
        // With no link remembered, the refresh posts mycart.jsp resolved against INDEX.
        assertEquals(INDEX + "mycart.jsp", shadow(w).postedUrl);
        assertNotEquals("0", Data.getcarttime());
    }

    @Test
    public void coursesTabReloadsWhenShownOnlyAfterFlagOrMoreThan600s() throws Exception {
        MainActivity a = launch();
        WebView w = souWeb(a);
        // the load at launch counts: showing the tab at once does not reload
        shadow(w).postedUrl = null;
        a.findViewById(R.id.tab_sou).performClick();
        idle();
        assertNull(shadow(w).postedUrl);
        // The offsets below are all measured from this one value of now.
        long now = MainActivityTest.waitForFreshSecond();
        // A carttime exactly 600 seconds old does not reload, because the rule is strictly more
        // than 600.
        Data.setcarttime(String.valueOf(now - 600));
        MainActivityTest.showAgain(a, R.id.tab_home, R.id.tab_sou, w);
        assertNull(shadow(w).postedUrl);
        // At 601 seconds the limit is passed, so showing the tab posts the courses page again.
        Data.setcarttime(String.valueOf(now - 601));
        MainActivityTest.showAgain(a, R.id.tab_home, R.id.tab_sou, w);
        assertEquals(INDEX + "mycart.jsp", shadow(w).postedUrl);
        // Setting the refreshy flag to "1" makes the tab reload when shown, whatever carttime
        // holds.
        Data.setrefreshy("1");
        MainActivityTest.showAgain(a, R.id.tab_home, R.id.tab_sou, w);
        assertEquals(INDEX + "mycart.jsp", shadow(w).postedUrl);
    }
}
