/*
 * Robolectric shadow for WebView that records the address and body of the latest postUrl call, so
 * tests can check what a screen POSTed. Each call overwrites both fields.
 */
package com.talrorio.qytk;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Records WebView.postUrl, which Robolectric's ShadowWebView leaves out. */
@Implements(WebView.class)
public class ShadowPostWebView extends ShadowWebView {
    public String postedUrl;
    public String postedBody;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        // The body bytes are read with the platform default charset. This is enough for the ASCII
        // BODY that the tests compare against.
        postedBody = new String(postData);
    }
}
