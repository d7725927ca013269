/*
 * Robolectric tests for WeChat sharing and payment, run without the WeChat app. Each app request
 * is read back from the intent started toward com.tencent.mm and rebuilt into an SDK object from
 * its extras. Share links, the share button and the score dialog's buttons are driven through
 * Sparezi and the home page. Pay tests install a fake WeChat package so a pay request can go out,
 * and they start WXPayEntryActivity with a PayResp bundle to check how the page reacts to the
 * answer.
 */
package com.talrorio.qytk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talrorio.qytk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sharing and paying through WeChat, which the tests stand in for. */
public class WeChatTest extends AppTest {
    static final String SHOW = SpareziTest.SHOW;

    /** The request that the app handed to the WeChat app. */
    static Bundle toWeChat() {
        // Takes the next intent started anywhere in the app and requires that it targets the
        // com.tencent.mm package.
        Intent i = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        return i.getExtras();
    }

    static SendMessageToWX.Req shared() {
        return new SendMessageToWX.Req(toWeChat());
    }

    @Test
    public void shareLinksAndShareButtonSendTheCurrentPage() {
        MainActivity a = launch();
        WebView home = MainActivityTest.homeWeb(a);
        // The :sharequan suffix shares to the timeline. The shared address is INDEX wap.jsp, not
        // the tapped link.
        shadow(home).getWebViewClient().shouldOverrideUrlLoading(home, INDEX + "a.jsp:sharequan");
        SendMessageToWX.Req req = shared();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(INDEX + "wap.jsp", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        Sparezi s = SpareziTest.open(a, SHOW);
        // :share sends to a chat session, and the shared address is the page currently shown.
        SpareziTest.tap(s, INDEX + "a.jsp:share");
        req = shared();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(SHOW, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The share button gives the same session share of the current page.
        s.findViewById(R.id.zi_share).performClick();
        req = shared();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(SHOW, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void scorePictureIsDrawnAndItsButtonsShareIt() {
        Sparezi s = SpareziTest.open(launch(), SHOW);
        // A ks.jsp:share:pic- link carries dash-separated, percent-encoded fields and opens a
        // dialog with a drawn picture.
        SpareziTest.tap(s, INDEX + "ks.jsp:share:pic-%E5%BC%A0%E4%B8%89-%E4%BC%9A%E8%AE%A1-x-98-2-48-%E5%90%88%E6%A0%BC-http%3A%2F%2Fm.talrorio.example%2F");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        BitmapDrawable pic = (BitmapDrawable) ((ImageView) d.findViewById(R.id.imageView3)).getDrawable();
        // The drawn picture is 1100 pixels wide.
        assertEquals(1100, pic.getBitmap().getWidth());
        // shbutton1 closes the dialog and shares the picture as an image to the timeline.
        d.findViewById(R.id.shbutton1).performClick();
        assertFalse(d.isShowing());
        SendMessageToWX.Req req = shared();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(req.message.mediaObject instanceof WXImageObject);
        // shbutton2 shares the picture to a session.
        d.findViewById(R.id.shbutton2).performClick();
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared().scene);
        // Shown again because sharing closed it, and old intents are cleared so shbutton3 can be
        // checked on its own.
        d.show();
        shadowOf(s).clearNextStartedActivities();
        d.findViewById(R.id.shbutton3).performClick();
        assertFalse(d.isShowing());
        // shbutton3 only closes the dialog and starts nothing.
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    @Test
    public void payLinkSendsPayRequest() {
        // the WeChat app as installed: it names its pay entry in its metadata
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Installing this package lets the pay request reach the WeChat entry.
        shadowOf(app().getPackageManager()).installPackage(weChat);
        Sparezi s = SpareziTest.open(launch(), SHOW);
        // Each key=value pair after wxpay: fills the PayReq field of the same name, as the asserts
        // below show.
        SpareziTest.tap(s, INDEX + "pay.jsp?wxpay:appid=wx1&partnerid=p1&prepayid=pp1&noncestr=n1&timestamp=123&package=Sign=WXPay&sign=s1");
        PayReq req = new PayReq();
        req.fromBundle(toWeChat());
        assertEquals("wx1", req.appId);
        assertEquals("p1", req.partnerId);
        assertEquals("pp1", req.prepayId);
        assertEquals("n1", req.nonceStr);
        assertEquals("123", req.timeStamp);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("s1", req.sign);
    }

    /** What WeChat hands to WXPayEntryActivity after a payment. */
    static WXPayEntryActivity payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // The PayResp is written into the extras that WXPayEntryActivity reads.
        resp.toBundle(b);
        String content = "weixin://paid";
        // The content, sdk version and package given to the checksum call match the extras put
        // beside it.
        Intent i = new Intent(app(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        return start(WXPayEntryActivity.class, i);
    }

    @Test
    public void onlySuccessfulPayLeavesOutpayForThePageBefore() {
        Sparezi s = SpareziTest.open(launch(), SHOW);
        // Tapping outpay.jsp leaves SHOW as the page before it.
        SpareziTest.tap(s, INDEX + "outpay.jsp?id=3");
        WebView w = SpareziTest.page(s);
        shadow(w).postedUrl = null;
        // A failed pay result (-2) finishes WXPayEntryActivity and reloads nothing.
        assertTrue(payResult(-2).isFinishing());
        assertNull(shadow(w).postedUrl);
        payResult(0);
        // A successful pay result (0) posts SHOW, the page before outpay.jsp.
        assertEquals(SHOW, shadow(w).postedUrl);
    }
}
