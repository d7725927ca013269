/*
 * Base for the Robolectric tests. WebViews are shadowed by ShadowPostWebView, which records the
 * URL and body each WebView POSTs. Data is reset before each test. The class provides launchers
 * for MainActivity with or without the agreement already accepted, plus shortcuts to the two tab
 * fragments and to the WebView each one places in its refresh layout.
 */
package com.talrorio.qytk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import publicdata.Data;

/** Launches the app as the phone would and reaches into the views it builds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPostWebView.class)
public abstract class AppTest {
    static final String INDEX = "http://m.talrorio.example/";
    /**
     * The form the screens POST while nobody is logged in, with the test build's version and app
     * string.
     */
    static final String BODY = "Name=none&version=1.0&appstr=qytk";

    /**
     * Data keeps its values in static fields that outlive a single test, so each test starts again
     * from these defaults.
     */
    @Before
    public void resetData() {
        Data.setA("");
        Data.setName("none");
        Data.setwebtime("0");
        Data.setcarttime("0");
        Data.setrefresh("0");
        Data.setrefreshy("0");
        Data.setdatatip("0");
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A launch after the agreement was accepted. */
    static MainActivity launch() {
        // FIRST set to 1 marks the agreement as accepted, so no agreement dialog opens.
        app().getSharedPreferences("configx", Context.MODE_PRIVATE).edit().putString("FIRST", "1").commit();
        return launchAsIs();
    }

    static MainActivity launchAsIs() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work posted to the main looper, so the fragments and their views exist before
        // the test looks at them.
        idle();
        return c.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, android.content.Intent intent) {
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    static SpareFragment home(MainActivity a) {
        // Index 0 and index 1 follow the order in which MainActivity adds the fragments.
        return (SpareFragment) a.getSupportFragmentManager().getFragments().get(0);
    }

    static SouFragment sou(MainActivity a) {
        return (SouFragment) a.getSupportFragmentManager().getFragments().get(1);
    }

    /** The WebView that a screen added to its refresh layout. */
    static WebView web(View root, int refreshId) {
        ViewGroup g = root.findViewById(refreshId);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof WebView) {
                return (WebView) g.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }

    static ShadowPostWebView shadow(WebView w) {
        return Shadow.extract(w);
    }
}
