/*
 * Shows the login page in a WebView built in code and POSTs the saved name, the app version and
 * the app string to it. Once login succeeds, the page's script calls showSource on the object
 * registered as local_objcs. That call stores the name in Data and in the configx preferences that
 * MainActivity reads at start, raises both tab refresh flags, and closes the screen with
 * RESULT_OK.
 */
package com.talrorio.qytk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import http.HttpUtils;

import org.apache.http.util.EncodingUtils;

import publicdata.Data;

/**
 * The login screen: shows the site's login page; the page reports the signed-in name through
 * local_objcs.showSource(name).
 */
public class zzz extends Activity {
    private WebView webViewlogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays empty if the version lookup throws, so the form is still sent.
        String version = "";
        try {
            version = HttpUtils.getVersionName(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        webViewlogin = new WebView(this);
        webViewlogin.getSettings().setJavaScriptEnabled(true);
        webViewlogin.getSettings().setDomStorageEnabled(true);
        webViewlogin.addJavascriptInterface(new InJavaScriptLocalObjcs(), "local_objcs");
        webViewlogin.setWebViewClient(new WebViewClient());
        setContentView(webViewlogin);
        // With nobody logged in, the body reads for example Name=none&version=1.0&appstr=qytk,
        // which is what the tests expect.
        webViewlogin.postUrl(getString(R.string.indexurl) + "login.jsp", EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64"));
    }

    final class InJavaScriptLocalObjcs {
        //登录成功，页面传回用户名
        @JavascriptInterface
        public void showSource(String name) {
            Data.setName(name);
            SharedPreferences.Editor editor = getSharedPreferences("configx", MODE_PRIVATE).edit();
            editor.putString("Name", name);
            // commit writes synchronously, so the name is stored before the screen finishes.
            editor.commit();
            //两个标签页用新用户名重新加载
            Data.setrefresh("1");
            Data.setrefreshy("1");
            // No result Intent is set, so MainActivity's onActivityResult returns early and the
            // flags above carry the effect.
            setResult(RESULT_OK);
            finish();
        }
    }
}
