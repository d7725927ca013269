/*
 * Hosts one WebView for a series of app pages, with a pull-to-refresh wrapper, a title bar, a
 * comment dialog and share and save actions. onCreate builds the WebView through initWebView and
 * POSTs the start address from Data.getA(). After that, every navigation goes through
 * webViewClient.shouldOverrideUrlLoading, which either finishes the activity with a result, hands
 * the URL to MainActivity or the system, or loads the page through postPage. The static fields
 * webView2, redourl, urldata and urlid are shared by the instance code and by the static methods
 * onRefreshxx and wxzfok, so those two only work after onCreate has run. urldata with urlid is a
 * hand-kept back stack that the title-bar back button pops.
 */
package com.talrorio.qytk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.spring.swiperefreshlayout.view.ScrollSwipeRefreshLayout;

import http.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

import publicdata.Data;

/**
 * Implements OnRefreshListener so the pull gesture on refreshLayout calls onRefresh. The WebView
 * is created in code rather than inflated, so its settings and clients come only from initWebView.
 */
public class Sparezi extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static so the static refresh methods can rebuild the same POST body; filled in onCreate and
     * left at its previous value if reading the version name throws.
     */
    static String version="";
    static String appstr="";
    /**
     * Both share-image and comment dialogs are stored here. sendbtnclick hides whatever this
     * holds, so the comment dialog must be the last one created when the send button is pressed.
     */
    AlertDialog alertDialog;
    View dialogViewx;
    /**
     * Exactly one of the two upload callbacks is set while a file chooser is open, and
     * onActivityResult clears it after answering.
     */
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private final static int FILECHOOSER_RESULTCODE = 101;// 表单的结果回调
    private RelativeLayout zilayout0;
    private TextView spacezi_title;
    private ImageView imageView2;
    private ImageView space_memu_title;
    private TextView index_memu_title;
    private RelativeLayout zilayout2;
    private ScrollSwipeRefreshLayout refreshLayout = null;
    private EditText pledt;
    private CustomDialog dialog;
    /**
     * plstrString holds the trimmed comment text. plyn is "0" until the page's script calls
     * showSource, then "1" when comments are closed or "3" when they are open. plid is the article
     * id sent with a comment.
     */
    private String plstrString="";
    String plyn="0";
    String plid="";
    private TextView zi_space_new_plnum;
    /**
     * URL-encoded comment payload that Mytask sends as the POST body.
     */
    String urlstr;
    /**
     * Address of the page currently treated as current; refresh, back navigation, error pages and
     * comment posting all reload or link to this value.
     */
    static String redourl;
    /**
     * urldata is the back stack of up to 50 addresses and urlid is the index of its top; empty
     * strings mark unused or cleared slots.
     */
    static int urlid=0;
    private static String[] urldata;
    /**
     * These three feed MainActivity.share. shareurlx is overwritten with the current page and
     * sharetitlex with each received page title.
     */
    private String  shareurlx="https://m.tiku.example";
    private String  sharetitlex="千源题库APP,您身边考试好帮手！";
    private String sharedesc="考试刷题，就上[千源题库APP],最新考试习题库在线刷题学习及模拟考试平台！";
    String nurl="";

    /**
     * Static so static methods can reach it; each onCreate replaces it with a new instance.
     */
    private static WebView webView2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zi_space);
        // On 4.4 the status bar is made translucent and tinted. On 5.0 and later the next block
        // clears that flag again and draws a transparent bar with the layout extending beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//在 Android 4.4 及以上版本中实现了利用 Window 管理系统的状态栏着色
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.topbjcolor);//通知栏所需颜色
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// >Android 5.0系统版本
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4到5.0
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        try {
            version= HttpUtils.getVersionName(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appstr=getString(R.string.app_str);
        refreshLayout = this.findViewById(R.id.refresh_layout);
        //webview初始化
        initWebView(this.getApplicationContext());
        // initWebView must run first because it creates webView2; the first page is loaded as a
        // POST carrying Name, version and appstr.
        webView2.postUrl(Data.getA(), EncodingUtils.getBytes("Name=" + Data.getName()+"&version="+version+"&appstr="+appstr, "BASE64"));
        //设置标题内容
        zilayout0=findViewById(R.id.zilayout0);
        spacezi_title=findViewById(R.id.spacezi_title);
        space_memu_title=findViewById(R.id.space_memu_title);
        imageView2=findViewById(R.id.imageView2);
        index_memu_title=findViewById(R.id.index_memu_title);
        zilayout2=findViewById(R.id.zilayout2);
        zi_space_new_plnum=findViewById(R.id.zi_space_new_message1);
        // The stack is reset on every creation because urldata and urlid are static and would
        // otherwise keep entries from an earlier instance.
        redourl=Data.getA();shareurlx=redourl;
        urlid=0;
        urldata = new String[50];
        for(int i=0;i<50;i++) {
            urldata[i] = "";
        }
        // A start address containing fb.jsp past index 0 leaves slot 0 empty, so the back button
        // on that page finishes the activity instead of reloading it. For example,
        // ".../fb.jsp?id=1" gives an empty slot 0.
        if(Data.getA().indexOf("fb.jsp")<1) {
            urldata[urlid] = Data.getA();
        }else{
            urldata[urlid] = "";
        }
        settitle(Data.getA());
        //返回键
        space_memu_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops one level. For example, urlid 2 becomes 1, urldata[1] is loaded and
                // urldata[2] is cleared. An empty slot means there is no earlier page, and at
                // urlid 0 the activity finishes.
                if(urlid>0) {
                    urlid--;
                    redourl = urldata[urlid];
                    urldata[urlid + 1] = "";
                    if(urldata.length>urlid) {
                        if (redourl.equals("") || redourl == null) {
                            // Teardown order: the view is detached from its parent, loading is
                            // stopped, script is disabled and history cleared, and only then is it
                            // destroyed so nothing keeps rendering into a removed view.
                            if (webView2 != null) {
                                ViewGroup viewGroup = (ViewGroup) webView2.getParent();
                                if (viewGroup != null)
                                    viewGroup.removeView(webView2);
                                webView2.stopLoading();
                                webView2.getSettings().setJavaScriptEnabled(false);
                                webView2.clearHistory();
                                webView2.clearView();
                                webView2.removeAllViews();
                                webView2.destroy();
                            }
                            Sparezi.this.finish();
                        } else {
                            // Blanking first keeps the old page from showing while the POST of the
                            // previous address loads over the placeholder background.
                            webView2.loadUrl("about:blank");
                            webView2.setBackgroundResource(R.drawable.bgpic);
                            postPage(webView2, redourl, "Name=" + Data.getName() + "&version=" + version + "&appstr=" + appstr);
                            settitle(redourl);
                        }
                    }else{
                        if (webView2 != null) {
                            ViewGroup viewGroup = (ViewGroup) webView2.getParent();
                            if (viewGroup != null)
                                viewGroup.removeView(webView2);
                            webView2.stopLoading();
                            webView2.getSettings().setJavaScriptEnabled(false);
                            webView2.clearHistory();
                            webView2.clearView();
                            webView2.removeAllViews();
                            webView2.destroy();
                        }
                        Sparezi.this.finish();
                    }
                }else{
                    if (webView2 != null) {
                        ViewGroup viewGroup = (ViewGroup) webView2.getParent();
                        if (viewGroup != null)
                            viewGroup.removeView(webView2);
                        webView2.stopLoading();
                        webView2.getSettings().setJavaScriptEnabled(false);
                        webView2.clearHistory();
                        webView2.clearView();
                        webView2.removeAllViews();
                        webView2.destroy();
                    }
                    Sparezi.this.finish();
                }
            }
        });
        //评论
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the script function dwplclick defined by the loaded page; nothing happens
                // natively here.
                webView2.loadUrl("javascript:dwplclick();");
            }
        });
        //评论
        zilayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView2.loadUrl("javascript:dwplclick();");
            }
        });
        //退出
        index_memu_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView2 != null) {
                    ViewGroup viewGroup = (ViewGroup) webView2.getParent();
                    if (viewGroup != null)
                        viewGroup.removeView(webView2);
                    webView2.stopLoading();
                    webView2.getSettings().setJavaScriptEnabled(false);
                    webView2.clearHistory();
                    webView2.clearView();
                    webView2.removeAllViews();
                    webView2.destroy();
                }
                Sparezi.this.finish();
            }
        });
        // The comment bar is shown only when the start address contains "/Article/"; later
        // navigation can hide it but never shows it again.
        if(Data.getA().indexOf("/Article/")>-1){
            zilayout2.setVisibility(View.VISIBLE);
        }else{
            zilayout2.setVisibility(View.GONE);
        }
    }
    /**
     * Builds the WebView with the application context, exposes InJavaScriptLocalObjcs to page
     * script as "local_objcs", applies settings, attaches both clients and finally adds the view
     * to refreshLayout. Any exception is caught and dropped, so a failure leaves the view
     * unattached.
     */
    @SuppressLint({ "JavascriptInterface", "NewApi" })
    private void initWebView(Context context) {
        try {
            webView2 = new WebView(context);
            webView2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            webView2.getSettings().setJavaScriptEnabled(true);
            webView2.addJavascriptInterface(new InJavaScriptLocalObjcs(), "local_objcs");
            //开启 DOM storage API 功能
            webView2.getSettings().setDomStorageEnabled(true);
            //保存表单数据
            webView2.getSettings().setSaveFormData(true);
            //开启支持弹出窗体
            webView2.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            //允许访问文件
            webView2.getSettings().setAllowFileAccess(true);
            //优先使用缓存
            webView2.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            //开启 DOM storage API 功能
            webView2.getSettings().setDomStorageEnabled(true);
            webView2.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView2.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView2.setBackgroundColor(android.R.color.transparent);
            webView2.setBackgroundResource(R.drawable.bgpic);
            webView2.setHorizontalScrollBarEnabled(false); //水平不显示小方块
            webView2.setVerticalScrollBarEnabled(false); //垂直不显示小方块
            // A fixed text zoom of 100 keeps page layout independent of the system font scale
            // setting.
            webView2.getSettings().setTextZoom(100);//设置固定字体大小
            webView2.setWebViewClient(new webViewClient());
            webView2.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    super.onShowCustomView(view, callback);
                }
                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                }
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // The title is lower-cased and checked for any of these fragments. A title
                    // containing "http" anywhere, such as one that is a bare address, is also
                    // treated as an error and replaced with the local retry page.
                    if(title.toLowerCase().contains("error")||title.toLowerCase().contains("500 - ")||title.toLowerCase().contains("404")||title.toLowerCase().contains("找不到")||title.toLowerCase().contains("内部服务器错误")||title.toLowerCase().contains("http")||title.toLowerCase().contains("text/html")||title.toLowerCase().contains("网页无法打开")){
                        view.stopLoading();
                        view.setBackgroundResource(R.drawable.error);
                        view.loadUrl("about:blank");
                        // The retry page links to redourl, so tapping it goes back through
                        // shouldOverrideUrlLoading and reloads the current page.
                        String htmlString="<html><head><title>网络失败</title></head><body><a href='"+redourl+"'><div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'>" +
                                "<img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80>" +
                                "<p style='font-weight: bold;color: #686767;text-align: center;'>加载错误,请点此刷新</p>" +
                                "<p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a></body></html>";
                        view.setBackgroundColor(android.R.color.transparent);
                        view.setBackgroundResource(R.drawable.bgpicx);
                        view.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
                    }
                    // Stored even when it was an error title, so a share right after a failed load
                    // uses that title.
                    sharetitlex=title;
                }
                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    // Script confirm, prompt, beforeunload and alert calls are all accepted at
                    // once without any dialog being shown; prompt is confirmed with no value.
                    result.confirm();
                    return true;
                }
                // 扩展浏览器上传文件
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i,"File Chooser"),FILECHOOSER_RESULTCODE);
                }
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i,"File Browser"),FILECHOOSER_RESULTCODE);
                }
                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    mUploadMessage = uploadMsg;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i,"File Browser"),FILECHOOSER_RESULTCODE);
                }
                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    mUploadCallbackAboveL = filePathCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    startActivityForResult(Intent.createChooser(i,"File Browser"),FILECHOOSER_RESULTCODE);
                    return true;
                }
                @Override
                public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
                    result.confirm();
                    return true;
                }
                @Override
                public boolean onJsBeforeUnload(WebView view, String url, String message,JsResult result) {
                    result.confirm();
                    return true;
                }
                @Override
                //监听WebView进度变化
                public void onProgressChanged(WebView view, int newProgress) {
                    // At 100% the page is nudged to y = 2 and the refresh spinner stops, which
                    // also ends a spinner started by onRefresh.
                    if(newProgress==100){
                        webView2.scrollTo(0,2);
                        refreshLayout.setRefreshing(false);
                    }
                }
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    result.confirm();
                    return true;
                }
            });
            // setViewGroup tells the custom refresh layout which child to check for scroll
            // position before it starts a pull.
            refreshLayout.addView(webView2);
            refreshLayout.setViewGroup(webView2);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorScheme(R.color.red,R.color.gray,R.color.blue,R.color.white);
        }catch (Exception e){
        }
    }
    /**
     * Only request code 101 is handled. result is null on cancel or missing data, and the newer
     * multi-URI callback is answered in preference to the older single-URI one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }
    /**
     * Pages whose address contains fb.jsp or outpay.jsp past index 0 are not reloaded and the
     * spinner is stopped immediately. Other pages are re-POSTed, and onProgressChanged stops the
     * spinner when loading reaches 100%.
     */
    @Override
    public void onRefresh() {
        if(redourl.indexOf("fb.jsp")<1 && redourl.indexOf("outpay.jsp")<1) {
            webView2.setBackgroundResource(R.drawable.bgpic);
            postPage(webView2, redourl, "Name=" + Data.getName() + "&version=" + version + "&appstr=" + appstr);
        }else{
            refreshLayout.setRefreshing(false);
        }
    }
    //刷新
    public static void onRefreshxx() {
        // Same reload as onRefresh but without the fb.jsp and outpay.jsp exclusions; static, so it
        // needs webView2 and redourl from a created instance.
        webView2.setBackgroundResource(R.drawable.bgpic);
        postPage(webView2, redourl, "Name=" + Data.getName() + "&version=" + version + "&appstr=" + appstr);
    }

    private static void postPage(WebView view, String url, String body) {
        if (isAppHost(url)) {
            view.postUrl(url, EncodingUtils.getBytes(body, "BASE64"));
        } else {
            view.loadUrl(url);
        }
    }

    /**
     * Host comparison ignores case; a URL that parses without a host never matches.
     */
    private static boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(Data.getA()).getHost());
    }

    /**
     * Turns a request URL into an asset path. The scheme is stripped, then the text after "/wap"
     * is kept, then the query string is cut, then the part after the first "/". The appended or
     * prepended "[x]" serves as the end or start marker in each getstr call. A missing asset
     * throws IOException, which is logged, and the method returns null so the WebView loads from
     * the network.
     */
    private WebResourceResponse getWebResourceResponse(String url, String type, String e) {
        String url_str = url.replace("http://", "").replace("https://", "");
        if(url_str.indexOf("/wap")>0){
            url_str= HttpUtils.getstr(url_str+"[x]","/wap","[x]");
        }
        if(url_str.indexOf("?")>0){
            url_str=HttpUtils.getstr("[x]"+url_str,"[x]","?");
        }
        String file_str= HttpUtils.getstr(url_str+"[x]","/","[x]");
        WebResourceResponse response = null;
        try {
            InputStream localCopy = getAssets().open(file_str);
            if (localCopy != null) {
                response = new WebResourceResponse(type, "UTF-8", localCopy);
            }
        } catch (IOException i) {
            i.printStackTrace();
        }
        return response;
    }
    /**
     * Serves matching static files from assets, routes every navigation through the app's own
     * logic, and swaps load errors for a local retry page.
     */
    class webViewClient extends WebViewClient {

        /**
         * Extension checks use endsWith on the whole URL, so "a.js?v=1" is not intercepted while
         * "a.js" is. The ".jpg" and ".jpeg" checks do not overlap.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;
            if (url.endsWith(".png")) {
                response = getWebResourceResponse(url, "image/png", ".png");
            } else if (url.endsWith(".gif")) {
                response = getWebResourceResponse(url, "image/gif", ".gif");
            } else if (url.endsWith(".jpg")) {
                response = getWebResourceResponse(url, "image/jpeg", ".jpg");
            } else if (url.endsWith(".jpeg")) {
                response = getWebResourceResponse(url, "image/jpeg", ".jpeg");
            } else if (url.endsWith(".js")) {
                response = getWebResourceResponse(url, "text/javascript", ".js");
            } else if (url.endsWith(".css")) {
                response = getWebResourceResponse(url, "text/css", ".css");
            } else if (url.endsWith(".html")) {
                response = getWebResourceResponse(url, "text/html", ".html");
            }
            return response;
        }
        /**
         * Same extension table as the String overload, applied to the request URL's string form on
         * platforms that call this variant.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = null;
            if (request.getUrl().toString().endsWith(".png")) {
                response = getWebResourceResponse(request.getUrl().toString(), "image/png", ".png");
            } else if (request.getUrl().toString().endsWith(".gif")) {
                response = getWebResourceResponse(request.getUrl().toString(), "image/gif", ".gif");
            } else if (request.getUrl().toString().endsWith(".jpg")) {
                response = getWebResourceResponse(request.getUrl().toString(), "image/jpeg", ".jpg");
            } else if (request.getUrl().toString().endsWith(".jpeg")) {
                response = getWebResourceResponse(request.getUrl().toString(), "image/jpeg", ".jpeg");
            } else if (request.getUrl().toString().endsWith(".js")) {
                response = getWebResourceResponse(request.getUrl().toString(), "text/javascript", ".js");
            } else if (request.getUrl().toString().endsWith(".css")) {
                response = getWebResourceResponse(request.getUrl().toString(), "text/css", ".css");
            } else if (request.getUrl().toString().endsWith(".html")) {
                response = getWebResourceResponse(request.getUrl().toString(), "text/html", ".html");
            }
            return response;
        }
        /**
         * Always returns true, so the WebView never navigates on its own; every load it allows is
         * redone through postPage. Branches are tried in order and the first match wins. Most
         * checks need the fragment to appear after index 0.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.indexOf("wxpay:")>0){
                MainActivity.pay(url);
            }else if(url.indexOf(":share")>0){
                if(url.indexOf(":pic")>0){
                    // The URL must split on "-" into at least nine parts. Parts 1, 2, 4, 5, 6, 7
                    // and 8 are drawn or encoded and parts 0 and 3 are unused. Each part is
                    // URL-decoded after splitting, so an encoded dash inside a value does not
                    // create an extra field.
                    String[] strpic = url.split("-");
                    Bitmap resourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shpic);
                    // The resource bitmap is copied onto a new bitmap of the same size and config,
                    // because a Canvas needs a mutable target.
                    Bitmap bmCopy=Bitmap.createBitmap(resourceBitmap.getWidth(),resourceBitmap.getHeight(),resourceBitmap.getConfig());
                    Paint paint = new Paint();
                    Canvas canvas = new Canvas(bmCopy);
                    Matrix matrix = new Matrix();
                    canvas.drawBitmap(resourceBitmap,matrix,paint);
                    // Text positions and sizes are in pixels of the decoded background bitmap;
                    // each decode failure is rethrown as RuntimeException.
                    paint.setTextSize(80);                          //设置字体的大小
                    paint.setColor(Color.WHITE);
                    paint.setAntiAlias(true);
                    try {
                        canvas.drawText(URLDecoder.decode(strpic[1],"UTF-8"),150,230,paint);     //画文本
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    paint.setTextSize(50);                          //设置字体的大小
                    paint.setColor(Color.YELLOW);
                    paint.setAntiAlias(true);
                    try {
                        canvas.drawText(URLDecoder.decode("【"+strpic[2]+"】","UTF-8"),280,350,paint);     //画文本
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    paint.setTextSize(120);                          //设置字体的大小
                    paint.setColor(Color.MAGENTA);
                    try {
                        canvas.drawText(URLDecoder.decode(strpic[4],"UTF-8")+"分",190,1060,paint);     //画文本
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    paint.setTextSize(30);                          //设置字体的大小
                    paint.setColor(Color.GRAY);
                    try {
                        canvas.drawText("错误："+URLDecoder.decode(strpic[5],"UTF-8")+"道题，正确："+URLDecoder.decode(strpic[6],"UTF-8")+"道题",100,1150,paint);     //画文本
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    paint.setTextSize(90);                          //设置字体的大小
                    paint.setColor(Color.GRAY);
                    try {
                        canvas.drawText(URLDecoder.decode(strpic[7],"UTF-8"),700,1060,paint);     //画文本
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    try {
                        // A 250 by 250 QR bitmap is copied unscaled, because the source and
                        // destination rectangles have equal size, with its top-left corner at
                        // (460, 1282).
                        Bitmap qr = generateQRCode(URLDecoder.decode(strpic[8],"UTF-8"), 250);
                        canvas.drawBitmap(qr, new Rect(0, 0, qr.getWidth(), qr.getHeight()),
                                new Rect(460, 1282, qr.getWidth()+460, qr.getHeight()+1282), null);
                    } catch (WriterException | UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    // The first two buttons pass true or false to MainActivity.sharePic with the
                    // composed bitmap; the third only closes the dialog.
                    dialogViewx = LayoutInflater.from(Sparezi.this).inflate(R.layout.share, null);
                    ImageView imageViewgt = dialogViewx.findViewById(R.id.imageView3);
                    imageViewgt.setImageBitmap(bmCopy);
                    Button btnShare = dialogViewx.findViewById(R.id.shbutton1);
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            MainActivity.sharePic(true,bmCopy);
                        }
                    });
                    Button btnShare1 = dialogViewx.findViewById(R.id.shbutton2);
                    btnShare1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            MainActivity.sharePic(false,bmCopy);
                        }
                    });
                    Button btnShare2 = dialogViewx.findViewById(R.id.shbutton3);
                    btnShare2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    // The view given to setView is a separate inflation without listeners. Setting
                    // dialogViewx as the window content after show() replaces it, so the visible
                    // buttons are the ones wired above.
                    alertDialog = new AlertDialog.Builder(Sparezi.this).create();
                    alertDialog.setView(getLayoutInflater().inflate(R.layout.share, null));
                    alertDialog.show();
                    alertDialog.getWindow().setContentView(dialogViewx);
                }else if(url.indexOf(":sharequan")>0){
                    MainActivity.share(true,shareurlx,sharetitlex,sharedesc);
                }else {
                    MainActivity.share(false,shareurlx,sharetitlex,sharedesc);
                }
            }else if(url.indexOf("wap.jsp")>0||url.indexOf("wapz.jsp")>0||url.indexOf("wap1.jsp")>0||url.indexOf("tku.jsp")>0||url.indexOf("homez.jsp")>0) {
                Intent intent = new Intent();
                intent.putExtra("statestr","no");
                Sparezi.this.setResult(RESULT_OK, intent);
                Sparezi.this.finish();
            }else if(url.indexOf("mycart.jsp")>0){
                // Data flags are set before finishing so the caller sees them when it handles the
                // "mycart" result.
                Data.setcarttime("0");
                Data.setrefreshx("1");
                Intent intent = new Intent();
                intent.putExtra("statestr","mycart");
                Sparezi.this.setResult(RESULT_OK, intent);
                Sparezi.this.finish();
            }else if(url.indexOf("login.jsp")>0){
                Intent intent = new Intent();
                intent.putExtra("statestr","login");
                Sparezi.this.setResult(RESULT_OK, intent);
                Sparezi.this.finish();
            }else if(url.indexOf("saveimage.png")>0){
                // The permission is only checked, not requested; without it a toast explains the
                // refusal and nothing is saved.
                if (ContextCompat.checkSelfPermission(getApplication(),Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getApplication(), "抱歉，您安装过程未允许保存图片到本地权限，请自行到系统设置打开相应权限！", Toast.LENGTH_LONG).show();
                }else {
                    saveBitmap(activityShot(Sparezi.this));
                }
            }else if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                // Hands mailto, geo and tel links to whatever system activity handles them.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }else {
                // Any address outside "/Article/" hides the comment bar; Article addresses leave
                // its visibility unchanged.
                if(url.indexOf("/Article/")>-1){

                }else{
                    zilayout2.setVisibility(View.GONE);
                }
                nurl = url;
                // Only addresses containing one of these page names become the current page and
                // enter the back stack. Any other address is still loaded but leaves redourl,
                // shareurlx and urldata untouched.
                if(url.indexOf("show.jsp")>0||url.indexOf("Article")>0||url.indexOf("ks.jsp")>0||url.indexOf("zx.jsp")>0
                        ||url.indexOf("home.jsp")>0||url.indexOf("homex.jsp")>0||url.indexOf("buy.jsp")>0
                        ||url.indexOf("piaoju.jsp")>0||url.indexOf("join.jsp")>0||url.indexOf("seek.jsp")>0
                        ||url.indexOf("jigou.jsp")>0||url.indexOf("jilu.jsp")>0
                        ||url.indexOf("blog.jsp")>0||url.indexOf("paihang.jsp")>0||url.indexOf("pay.jsp")>0
                        ||url.indexOf(".html")>0||url.indexOf("fb.jsp")>0||url.indexOf("outpay.jsp")>0
                        ||url.indexOf("bbs/show/")>0) {
                    // http is upgraded to https before the address is stored, so stack entries and
                    // the comparison below use the https form.
                    nurl = url.replace("http://", "https://");
                    redourl = nurl;shareurlx=redourl;
                    // listid is -1 when no stack entry contains the key, 999 when one does but the
                    // key lacks "zx.", and otherwise the index of the first matching entry.
                    int listid = useList(HttpUtils.getstr(nurl, "https", "jsp"));
                    // Pushes only when the address differs from the top, is not an fb.jsp page and
                    // has no earlier match. For example, with stack ["a", "b"] and urlid 1, a new
                    // page "c" goes to slot 2 and urlid becomes 2.
                    if (!urldata[urlid].equals(nurl) && url.indexOf("fb.jsp") < 1&&listid==-1) {
                        urlid++;
                        urldata[urlid] = nurl;
                    }
                    // A zx. page already in the stack is overwritten in place. For example, a
                    // match in slot 1 gets the new address there, urlid stays unchanged, and back
                    // navigation does not step through both versions.
                    if (listid!=-1&&listid!=999) {
                        urldata[listid] = nurl;
                    }
                }
                // The load uses nurl, which is the https form for recognised pages and the raw URL
                // otherwise; the title follows the same address.
                view.loadUrl("about:blank");
                view.setBackgroundResource(R.drawable.bgpic);
                postPage(view, nurl, "Name=" + Data.getName()+"&version="+version+"&appstr="+appstr);
                settitle(nurl);
            }
            return true;
        }
        /**
         * Encodes content as a size by size QR matrix and copies it pixel by pixel into an ARGB
         * bitmap, black for set modules and white otherwise.
         */
        public  Bitmap generateQRCode(String content, int size) throws WriterException {
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size);

            int width = matrix.getWidth();
            int height = matrix.getHeight();

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            return bitmap;
        }
        /**
         * Scans every slot from 0 and stops at the first one containing str after index 0. Empty
         * slots never match, and an empty str never matches either, because its index in any
         * string is 0.
         */
        public int  useList(String str){
            int k=-1;
            for(int x=0;x<urldata.length;x++){
                // For example, str "zx." found in slot 3 returns 3, while a match whose str has no
                // "zx." after index 0 returns 999.
                if(urldata[x].indexOf(str)>0){
                    k=x;
                    if(str.indexOf("zx.")>0){

                    }else{
                        k=999;
                    }
                    break;
                }
            }
            return k;
        }
        /**
         * Leaves certificate errors to the default handling of the base class.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
        /**
         * Any reported load error stops loading and shows the same local retry page as
         * onReceivedTitle, linking back to redourl.
         */
        @Override  //web发生错误访问时回调
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            view.stopLoading();
            view.loadUrl("about:blank");
            view.setBackgroundColor(android.R.color.transparent);
            view.setBackgroundResource(R.drawable.bgpicx);
            String htmlString="<html><head><title>网络失败</title></head><body><a href='"+redourl+"'><div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'>" +
                    "<img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80>" +
                    "<p style='font-weight: bold;color: #686767;text-align: center;'>加载错误,请点此刷新</p>" +
                    "<p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a></body></html>";
            view.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8",null);
        }
        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view, url);
        }
    }

    /**
     * Posts one comment off the main thread: params[0] is the endpoint and urlstr is the body, and
     * both must be set by plid before execute.
     */
    class Mytask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            return HttpUtils.sentPostMethod(params[0], "UTF-8", urlstr,Sparezi.this,30000);
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any "404" in the text of the response, after HTML is stripped, counts as failure.
            // Anything else counts as success, and the current page is re-POSTed with only Name so
            // the new comment appears.
            if (Html.fromHtml(result).toString().indexOf("404") >= 0) {
                View toastRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toast_message, null);
                TextView Message = toastRoot.findViewById(R.id.error);
                Message.setText("    网络出错，评论失败，稍后再试！");
                final Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastRoot);
                toast.show();
            } else {
                View toastRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.toast_message, null);
                TextView Message = toastRoot.findViewById(R.id.error);
                Message.setText("    评论发表成功！！");
                final Toast toast = new Toast(getApplicationContext());
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastRoot);
                toast.show();
                postPage(webView2, redourl, "Name=" + Data.getName());
            }
        }
    }
    //评论按钮
    public void plbtnonclick(View v) {
        // A login name of "none" means no user, so only the sign-in toast is shown.
        if(Data.getName().trim().equals("none")){
            View toastRoot = LayoutInflater.from(this).inflate(R.layout.toast_message, null);
            TextView Message = toastRoot.findViewById(R.id.error);
            Message.setText("  请先登录后再进行评论哟！");
            final Toast toast = new Toast(this);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastRoot);
            toast.show();
        }else{
            // Gating follows plyn as set by showSource: "0" means the page has not reported yet
            // and "1" means comments are closed; any other value opens the dialog.
            if(plyn.equals("0")){
                Toast toast1 = Toast.makeText(getApplicationContext(), "数据加载中，稍等片刻再评论哟！", Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.CENTER, 0, 0);toast1.show();
            }else if(plyn.equals("1")){
                Toast toast1 = Toast.makeText(getApplicationContext(), "抱歉，此文章禁止发评论哟！", Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.CENTER, 0, 0);toast1.show();
            }else{
                // pledt is taken from dialogViewx, so sendbtnclick reads the text field in the
                // visible dialog; the copy passed to setView is replaced after show().
                dialogViewx = LayoutInflater.from(this).inflate(R.layout.pldialog, null);
                pledt = dialogViewx.findViewById(R.id.pleditText1);
                pledt.setFocusable(true);
                pledt.setFocusableInTouchMode(true);
                pledt.requestFocus();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setView(getLayoutInflater().inflate(R.layout.pldialog, null));
                alertDialog.show();
                alertDialog.getWindow().setContentView(dialogViewx);
            }
        }
    }//评论按钮
    //点击发布
    public void sendbtnclick(View v) {
        // Requires pledt from a comment dialog opened earlier by plbtnonclick.
        plstrString=pledt.getText().toString().trim();
        // Text is trimmed first, so "  abcd  " has length 4 and is rejected; at least 5 characters
        // are needed.
        if(plstrString.equals("")||plstrString.length()<5){
            Toast toast1 = Toast.makeText(getApplicationContext(), "评论内容太少了，再凑点字数吧！", Toast.LENGTH_LONG);
            toast1.setGravity(Gravity.CENTER, 0, 0);toast1.show();
        }else{
            // HttpUtils.isExCharx rejects the text before anything is sent, and the dialog stays
            // open for editing.
            if(HttpUtils.isExCharx(plstrString)){
                Toast toast1 = Toast.makeText(getApplicationContext(), "评论内容不能包含特殊字符哟！", Toast.LENGTH_LONG);
                toast1.setGravity(Gravity.CENTER, 0, 0);toast1.show();
                return;
            }
            // hide() rather than dismiss(), so the same dialog object stays in alertDialog.
            alertDialog.hide();
            plid();
        }
    }

    public void plid() {
        // The article id is the text between "/Article/" and the next "." in the current address;
        // the appended "." supplies an end marker when the address has none after the id.
        plid=HttpUtils.getstr(redourl+".","/Article/",".");//文章id
        // The payload is "name|id|text|" URL-encoded as one string, with a trailing separator
        // after the text.
        urlstr=HttpUtils.toURLEncoded(Data.getName()+"|"+plid+"|"+plstrString+"|");
        // The endpoint is two string resources joined together.
        new Mytask().execute(new String[]{getString(R.string.indexurl)+getString(R.string.plurl)});
    }

    //支付成功刷新
    public static void wxzfok() {
        // Acts only while an outpay.jsp page is current: it pops one stack level the same way the
        // back button does and re-POSTs the previous page.
        if(redourl.indexOf("outpay.jsp")>0) {
            urlid--;
            redourl = urldata[urlid];
            urldata[urlid + 1] = "";
            webView2.loadUrl("about:blank");
            webView2.setBackgroundResource(R.drawable.bgpic);
            postPage(webView2, redourl, "Name=" + Data.getName() + "&version=" + version + "&appstr=" + appstr);
        }
    }
    //页面结束
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //整个界面截图
    public static Bitmap activityShot(Activity activity) {
        /*获取windows中最顶层的view*/
        View view = activity.getWindow().getDecorView();
        // The decor view's drawing cache holds the whole window, status bar included, until it is
        // destroyed below.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        /*获取状态栏高度*/
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        // The top of the visible display frame is used as the status bar height and cropped off.
        int statusBarHeights = rect.top;
        Display display =activity.getWindowManager().getDefaultDisplay();
        /*获取屏幕宽和高*/
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int widths = metrics.widthPixels;
        // Width and height come from display metrics. For example, 1080 by 2340 with a 72-pixel
        // top gives a 1080 by 2268 bitmap, starting at row 72 of the cache.
        int heights = metrics.heightPixels;
        /*将状态栏的高度切割掉*/
        Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache(), 0,statusBarHeights,
                widths, heights - statusBarHeights);
        // The crop is copied into bmp before the cache is released, so the returned bitmap stays
        // usable.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bmp;
    }
    //保存到相册
    public void saveBitmap(Bitmap bm) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(),"image");
        // Files go to an "image" folder at the root of external storage, created if absent.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        Date dNow = new Date( );
        // Names have minute precision, so two saves within the same minute write to the same file
        // name and the second replaces the first.
        SimpleDateFormat ft = new SimpleDateFormat ("yyyy年MM月dd日 HH:mm");
        String fileName =ft.format(dNow)+".png";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write returns without the toast or the page callback.
            return;//保存失败，不提示成功
        }
        //把文件插入到系统图库
        try {
            // insertImage adds the saved file to the media store; if that throws, the error is
            // logged and the scan broadcast below still runs.
            MediaStore.Images.Media.insertImage(this.getContentResolver(),file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后通知图库更新
        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // Runs at once when called on the UI thread, as it is from shouldOverrideUrlLoading, then
        // tells the page through downloadQRCodeSuccessCb.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(Sparezi.this,"已保存到相册",Toast.LENGTH_SHORT).show();
                webView2.loadUrl("javascript:downloadQRCodeSuccessCb()");
            }
        });
    }
    //标题
    private void settitle(String str){
        // The first match wins, so "homex.jsp" must be tested before the wider "home", and each
        // ks.jsp case is tested before the generic ones. For example, "ks.jsp?uid=1&da=0&chpt=3"
        // matches the chapter branch, while "ks.jsp?uid=1&da=0" with no chpt, or chpt=0, matches
        // the sequential branch.
        if(str.indexOf("homex.jsp")>-1){
            spacezi_title.setText("个人中心");
        }else  if(str.indexOf("home")>-1){
            spacezi_title.setText("题库中心");
        }else  if(str.indexOf("zx.jsp")>-1){
            spacezi_title.setText("题库在线学习");
        }else  if(str.indexOf("ks.jsp")>-1&&str.indexOf("uid=1")>-1&&str.indexOf("da=0")>-1){
            if(str.indexOf("chpt=0")>-1||str.indexOf("chpt=")==-1) {
                spacezi_title.setText("在线顺序做题");
            }else{
                spacezi_title.setText("章节题库练习");
            }
        }else  if(str.indexOf("ks.jsp")>-1&&str.indexOf("uid=1")>-1&&str.indexOf("da=1")>-1){
            spacezi_title.setText("背题模式");
        }else  if(str.indexOf("ks.jsp")>-1&&str.indexOf("uid=2")>-1){
            spacezi_title.setText("在线模拟考试");
        }else  if(str.indexOf("ks.jsp")>-1&&str.indexOf("uid=3")>-1){
            spacezi_title.setText("错题重做");
        }else  if(str.indexOf("ks.jsp")>-1&&str.indexOf("uid=4")>-1){
            spacezi_title.setText("收藏练习");
        }else  if(str.indexOf("buy.jsp")>-1){
            spacezi_title.setText("购买服务");
        }else  if(str.indexOf(".html")>-1){
            spacezi_title.setText("详细内容");
        }else  if(str.indexOf("fb.jsp")>-1){
            spacezi_title.setText("发布中心");
        }else  if(str.indexOf("seek.jsp")>-1){
            spacezi_title.setText("题库搜索");
        }else  if(str.indexOf("join.jsp")>-1){
            spacezi_title.setText("题库合作");
        }else  if(str.indexOf("jilu.jsp")>-1){
            spacezi_title.setText("明细详情");
        }else if(str.indexOf("blog.jsp")>-1){
            spacezi_title.setText("博客园地");
        }else if(str.indexOf("paihang.jsp")>-1){
            spacezi_title.setText("排行榜");
        }else  if(str.indexOf("show.jsp")>-1){
            spacezi_title.setText("重点资料");
        }else if(str.indexOf("jigou.jsp")>-1){
            spacezi_title.setText("专属题库管理");
        }else if(str.indexOf("piaoju.jsp")>-1){
            spacezi_title.setText("票据管理");
        }else if(str.indexOf("wap.jsp")>-1){
            spacezi_title.setText("题库详情");
        }else if(str.indexOf("tku.jsp")>-1){
            spacezi_title.setText("题库详情");
        }else if(str.indexOf("wapz.jsp")>-1){
            spacezi_title.setText("题库详情");
        }else{
            spacezi_title.setText("详情内容");
        }
    }
    //文章分享按钮
    public void shareonclick(View v) {
        // Shares the current address and last page title as a plain link, using the same false
        // flag as the non-":sharequan" share URLs.
        MainActivity.share(false,shareurlx,sharetitlex,sharedesc);
    }
    /**
     * Object exposed to page script as "local_objcs". Its method is called from the script side,
     * not on the UI thread, which is why the view update is posted with runOnUiThread.
     */
    final  class InJavaScriptLocalObjcs {
        @JavascriptInterface
        public void showSource(String str) {
            // The count is cut from the page source between "人关注过" and "人讨论", and then taken after
            // "<span>", with "<>" added as the end marker.
            String count=HttpUtils.getstr(HttpUtils.getstr(str, "人关注过", "人讨论").trim()+"<>", "<span>", "<>").trim();
            // Counts above 999 show as "999+". Text that is not an integer makes parseInt throw
            // before plyn is set, so plyn keeps its earlier value.
            if(Integer.parseInt(count)>999){
                count="999+";
            }
            final String plnum=count;
            try {
                runOnUiThread(new Runnable() {
                    public void run() {
                        zi_space_new_plnum.setText(plnum);
                    }
                });
            }catch (Exception e){}
            // Comments are enabled ("3") only when the "postmeta" section before the first
            // "<span>" contains "avatar"; otherwise they are marked closed ("1").
            String meta=HttpUtils.getstr(str, "postmeta", "<span>");
            if(meta.indexOf("avatar")==-1){
                plyn="1";
            }else{
                plyn = "3";
            }
        }
    }
}
