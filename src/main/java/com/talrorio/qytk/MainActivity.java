/*
 * Hosts both tabs in one container and routes the results of the screens they start. It also owns
 * the static WeChat API handle used for sharing and paying. onCreate restores the saved user name
 * into Data, registers the API handle, adds both fragments and wires the tab buttons to showTab,
 * which every tab change goes through. onActivityResult reads the statestr extra of request code 1
 * to pick a tab or open the login screen. share, sharePic and pay all send through the api field,
 * so they rely on onCreate having run.
 */
package com.talrorio.qytk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import publicdata.Data;

/**
 * The start: the home tab (SpareFragment) and the 我的课程 tab (SouFragment) in one container,
 * switched with hide/show, and the results of the screens that the tabs start with request code 1.
 */
public class MainActivity extends FragmentActivity {
    static String dianhua = "";//客服电话
    /**
     * Assigned only in onCreate, so the static share and pay helpers depend on a MainActivity
     * having been created first.
     */
    static IWXAPI api;//微信
    private SpareFragment spareFragment;
    private SouFragment souFragment;
    private TextView tab_home;
    private TextView tab_sou;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dianhua = getString(R.string.dianhua);
        //恢复上次登录的用户名
        Data.setName(getSharedPreferences("configx", MODE_PRIVATE).getString("Name", "none"));
        // WXPayEntryActivity creates its own handle from the same app id to read payment results.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wxappid), false);
        api.registerApp(getString(R.string.wxappid));
        spareFragment = new SpareFragment();
        souFragment = new SouFragment();
        // Both fragments stay attached and only one is visible, so a tab switch keeps each
        // fragment's views and loaded page. spareFragment is added first, which the tests rely on.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, spareFragment)
                .add(R.id.main_container, souFragment)
                .hide(souFragment)
                .commit();
        tab_home = findViewById(R.id.tab_home);
        tab_sou = findViewById(R.id.tab_sou);
        tab_home.setSelected(true);
        tab_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(spareFragment, souFragment);
            }
        });
        tab_sou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(souFragment, spareFragment);
            }
        });
    }

    //切换标签
    private void showTab(Fragment show, Fragment hide) {
        getSupportFragmentManager().beginTransaction().hide(hide).show(show).commit();
        // The selected state follows the shown fragment, so the tab buttons match the visible tab
        // after any switch.
        tab_home.setSelected(show == spareFragment);
        tab_sou.setSelected(show == souFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result that carries no Intent is ignored here. The login screen sets a plain RESULT_OK
        // of that kind, so its effect reaches the tabs only through Data's refresh flags.
        if (requestCode != 1 || data == null) {
            return;
        }
        String statestr = data.getStringExtra("statestr");
        if ("no".equals(statestr)) {//返回首页
            showTab(spareFragment, souFragment);
        } else if ("mycart".equals(statestr)) {//我的课程
            showTab(souFragment, spareFragment);
        } else if ("login".equals(statestr)) {//登录
            // The login screen also uses request code 1, so its result comes back through this
            // method.
            Intent intent = new Intent();
            intent.setClass(this, zzz.class);
            startActivityForResult(intent, 1);
        }
    }

    //分享网页到微信好友或朋友圈
    public static void share(boolean quan, String url, String title, String desc) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        sendMessage(msg, "webpage", quan);
    }

    //分享图片到微信好友或朋友圈
    public static void sharePic(boolean quan, Bitmap bitmap) {
        sendMessage(new WXMediaMessage(new WXImageObject(bitmap)), "img", quan);
    }

    private static void sendMessage(WXMediaMessage msg, String type, boolean quan) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with the content type and the current milliseconds; for example, type
        // img at 12345 ms gives img12345.
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        // A true value posts to the timeline; false sends to a chat.
        req.scene = quan ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    //微信支付，wxpay:后面是appid=…&partnerid=…等参数
    public static void pay(String url) {
        Uri uri = Uri.parse("wxpay://pay?" + url.substring(url.indexOf("wxpay:") + 6));
        PayReq req = new PayReq();
        req.appId = uri.getQueryParameter("appid");
        req.partnerId = uri.getQueryParameter("partnerid");
        req.prepayId = uri.getQueryParameter("prepayid");
        req.nonceStr = uri.getQueryParameter("noncestr");
        req.timeStamp = uri.getQueryParameter("timestamp");
        req.packageValue = uri.getQueryParameter("package");
        req.sign = uri.getQueryParameter("sign");
        api.sendReq(req);
    }
}
