/*
 * Drives login and article comments end to end. A login link on the home tab opens zzz, the page's
 * script callback is called by hand, and the saved name must survive a relaunch. The comment tests
 * open an article in Sparezi, feed its page-state callback a piece of HTML, then press the comment
 * button and send from its dialog. Posts reach a local CommentServer because the HTTP proxy
 * properties point at it, and AsyncTasks run inline, so each send has finished before the checks.
 */
package com.talrorio.qytk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import publicdata.Data;
import site.CommentServer;

/** Logging in, and commenting on an article. */
public class LoginCommentTest extends AppTest {
    static final String ARTICLE = "http://m.talrorio.example/Article/12.html";
    /**
     * Page HTML that reports 12 discussions and an avatar in the post meta; with this state the
     * comment dialog opens.
     */
    static final String OPEN = "<p>56人关注过 <span>12人讨论</span></p><div class='postmeta'><img class='avatar'><span>a</span></div>";
    private CommentServer server;

    @Before
    public void sendCommentsAtOnce() {
        // An inline executor runs AsyncTask work on the calling thread, so a send completes inside
        // sendbtnclick.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void stopSite() {
        // Cleared so that later tests connect directly again.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * HttpURLConnection routes plain-HTTP requests through these properties, so requests to the
     * example host land on the local port.
     */
    static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Calls the script bridge the way the page would, whichever of the two screens registered it.
     */
    static void showSource(Object localObjcs, String html) {
        if (localObjcs instanceof zzz.InJavaScriptLocalObjcs) {
            ((zzz.InJavaScriptLocalObjcs) localObjcs).showSource(html);
        } else {
            ((Sparezi.InJavaScriptLocalObjcs) localObjcs).showSource(html);
        }
    }

    /** An article page whose page script has reported its comment state. */
    static Sparezi article(MainActivity a, String html) {
        Sparezi s = SpareziTest.open(a, ARTICLE);
        showSource(shadowOf(SpareziTest.page(s)).getJavascriptInterface("local_objcs"), html);
        return s;
    }

    /**
     * Reads toasts built from a custom layout through their error view, which plain text toasts do
     * not have.
     */
    static String customToast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.error)).getText().toString();
    }

    @Test
    public void loginKeepsTheNameAndOpensComments() {
        MainActivity a = launch();
        WebView home = MainActivityTest.homeWeb(a);
        // A login link on the home tab starts zzz for a result.
        shadow(home).getWebViewClient().shouldOverrideUrlLoading(home, INDEX + "login.jsp");
        zzz login = start(zzz.class, shadowOf(a).getNextStartedActivityForResult().intent);
        WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(INDEX + "login.jsp", shadow(page).postedUrl);
        assertEquals(BODY, shadow(page).postedBody);
        showSource(shadowOf(page).getJavascriptInterface("local_objcs"), "张三");
        assertEquals("张三", Data.getName());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("1", Data.getrefresh());
        assertEquals("1", Data.getrefreshy());
        // Clearing the name and launching again shows that the name comes back from the configx
        // preferences.
        Data.setName("none");
        a = launch();
        assertEquals("张三", Data.getName());
        Sparezi s = article(a, OPEN);
        // The count shown is the number before 人讨论 in the reported HTML.
        assertEquals("12", ((TextView) s.findViewById(R.id.zi_space_new_message1)).getText().toString());
        s.findViewById(R.id.zi_plbtn).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pleditText1));
    }

    @Test
    public void commentButtonAnswersBeforeTheDialog() {
        MainActivity a = launch();
        Sparezi s = SpareziTest.open(a, ARTICLE);
        s.findViewById(R.id.zi_plbtn).performClick();
        // Without a login, the button answers with a toast and opens no dialog.
        assertEquals("  请先登录后再进行评论哟！", customToast());
        Data.setName("张三");
        s.findViewById(R.id.zi_plbtn).performClick();
        // Logged in but before the page has reported its state, the button asks the user to wait.
        assertEquals("数据加载中，稍等片刻再评论哟！", ShadowToast.getTextOfLatestToast());
        s = article(a, "<p>1200人关注过 <span>1234人讨论</span></p><div class='postmeta'><span>a</span></div>");
        // A count of 1234 is displayed capped as 999+.
        assertEquals("999+", ((TextView) s.findViewById(R.id.zi_space_new_message1)).getText().toString());
        s.findViewById(R.id.zi_plbtn).performClick();
        // This page state, unlike OPEN, makes the button refuse comments.
        assertEquals("抱歉，此文章禁止发评论哟！", ShadowToast.getTextOfLatestToast());
    }

    static void send(Sparezi s, String text) {
        s.findViewById(R.id.zi_plbtn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.pleditText1)).setText(text);
        s.sendbtnclick(null);
        idle();
    }

    @Test
    public void commentIsCheckedThenPostedToTheSite() throws Exception {
        server = new CommentServer(0, "/pl.jsp");
        proxyTo(server.port());
        MainActivity a = launch();
        Data.setName("张三");
        Sparezi s = article(a, OPEN);
        send(s, "好题");
        assertEquals("评论内容太少了，再凑点字数吧！", ShadowToast.getTextOfLatestToast());
        send(s, "这道题|讲得清楚");
        assertEquals("评论内容不能包含特殊字符哟！", ShadowToast.getTextOfLatestToast());
        // Neither rejected text reached the site.
        assertTrue(server.comments.isEmpty());
        WebView w = SpareziTest.page(s);
        // Forgetting the earlier POST shows whether a successful send reloads the page.
        shadow(w).postedUrl = null;
        send(s, "这道题讲得很清楚");
        // The site received the name, the article number and the text, each followed by |.
        assertEquals("[张三|12|这道题讲得很清楚|]", server.comments.toString());
        assertEquals("    评论发表成功！！", customToast());
        // After a successful send the article is POSTed again, now over https.
        assertEquals("https://m.talrorio.example/Article/12.html", shadow(w).postedUrl);
    }

    @Test
    public void commentFailsWhenTheSiteIsUnreachable() throws Exception {
        // Binding and then closing a socket gives a local port that nothing listens on, so the
        // proxied request is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        proxyTo(closed.getLocalPort());
        MainActivity a = launch();
        Data.setName("张三");
        Sparezi s = article(a, OPEN);
        WebView w = SpareziTest.page(s);
        shadow(w).postedUrl = null;
        send(s, "这道题讲得很清楚");
        assertEquals("    网络出错，评论失败，稍后再试！", customToast());
        // A failed send leaves the page without a reload.
        assertNull(shadow(w).postedUrl);
    }
}
