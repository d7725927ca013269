/*
 * Checks HttpUtils on its own: the marker cutting, the set of barred characters, and the POST
 * helper against a local CommentServer.
 */
package com.talrorio.qytk;

import static org.junit.Assert.*;

import http.HttpUtils;

import org.junit.Test;

import site.CommentServer;

/** The text rules that the screens' links, assets and comments rest on. */
public class HttpUtilsTest {
    @Test
    public void getstrTakesTextBetweenFirstStartAndTheNextEnd() {
        assertEquals("b", HttpUtils.getstr("a[b]c[d]", "[", "]"));
        assertEquals("wap/x.css", HttpUtils.getstr("host/wap/x.css[x]", "/", "[x]"));
        // The ] before [ is ignored because the end is searched only after the start.
        assertEquals("c", HttpUtils.getstr("a]b[c]", "[", "]"));
        assertEquals("", HttpUtils.getstr("abc", "[", "]"));
        assertEquals("", HttpUtils.getstr("a[bc", "[", "]"));
    }

    @Test
    public void specialCharactersAreThoseThatBreakTheCommentBody() {
        for (String bad : new String[]{"a|b", "<b>", "it's", "\"q\"", "a\\b", "第一行\n<"}) {
            assertTrue(bad, HttpUtils.isExCharx(bad));
        }
        // Chinese text with full-width punctuation, round brackets and a question mark passes.
        assertFalse(HttpUtils.isExCharx("这道题讲得很清楚，谢谢！(1)?"));
    }

    @Test
    public void postAnswersTheSiteTextOr404() throws Exception {
        // Port 0 lets the server take any free port, which is read back through port().
        CommentServer site = new CommentServer(0, "/pl.jsp");
        try {
            String base = "http://127.0.0.1:" + site.port();
            // The body is sent URL-encoded and the site answers with the decoded text, so the
            // result equals the original text.
            assertEquals("张三||好|", HttpUtils.sentPostMethod(base + "/pl.jsp", "UTF-8", HttpUtils.toURLEncoded("张三||好|"), null, 5000));
            // An unknown path gets an error status, which the helper reports as 404.
            assertEquals("404", HttpUtils.sentPostMethod(base + "/other.jsp", "UTF-8", "x", null, 5000));
        } finally {
            site.stop();
        }
    }
}
