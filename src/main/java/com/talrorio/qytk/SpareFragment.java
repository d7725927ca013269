/*
 * Shows the app's main web page in a WebView inside a pull-to-refresh layout and turns link taps
 * into native actions. On first run an agreement dialog must be accepted before webshow posts the
 * home URL; after that, onCreateView calls webshow directly. The home URL is the saved "tkurl"
 * preference or, when that is empty, the resource default, and each home load posts the same Name,
 * version and appstr form fields. The inner webViewClient routes tapped links and scanned QR text,
 * serves matching static files from assets and swaps failures for a local error page. The shared
 * Data values for the refresh flag and the last load time let onHiddenChanged decide when to
 * reload.
 */
package com.talrorio.qytk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.spring.swiperefreshlayout.view.ScrollSwipeRefreshLayout;

import http.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.util.EncodingUtils;

import publicdata.Data;

/**
 * Receives swipe refreshes through onRefresh. The fields hold views found in onCreateView and the
 * URL last chosen as home. indexurl is rebuilt before each home load and is also the link target
 * of the local error page.
 */
public class SpareFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View Spareview;
    String indexurl = "";
    /**
     * Static, so one value is shared by every instance. It is filled by HttpUtils.getVersionName
     * in onCreateView and stays empty if that call throws.
     */
    static String version = "";
    private ScrollSwipeRefreshLayout refreshLayout = null;
    private WebView webView1;
    ImageView Spareview_scan;
    private TextView space_memu_title;
    private TextView space_title;
    private Dialog dialogload;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Runs when the fragment is shown again after being hidden. It reloads home if the shared
     * refresh flag is "1", which either error page sets, or if more than jgtime seconds have
     * passed since the last load. Example: stored time 1000 and now 1601 give 601 > 600, so it
     * reloads and stores 1601. Data.getwebtime must hold a number, because Long.valueOf throws
     * NumberFormatException otherwise.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            long newtime = (System.currentTimeMillis()/1000);
            oldtime=Long.valueOf(Data.getwebtime());
            if (Data.getrefresh().equals("1") || newtime-oldtime>jgtime){
                Data.setrefresh("0");
                Data.setwebtime(String.valueOf(newtime));
                oldtime=newtime;
                SharedPreferences configy = Spareview.getContext().getSharedPreferences("configy", Activity.MODE_PRIVATE);
                String tkurl=configy.getString("tkurl","");
                // An empty tkurl falls back to the resource default, as in webshow and onRefresh.
                if (!tkurl.equals("")){
                    indexurl=tkurl;
                }else{
                    indexurl=getString(R.string.indexurl) + getString(R.string.firsturl);
                }
                // The flag is cleared before the toast is shown, so the loading toast appears once
                // for each time the flag is set to "1".
                if (Data.getdatatip().equals("1")) {
                    Data.setdatatip("0");
                    //开启课程数据加载效果
                    LayoutInflater inflater = LayoutInflater.from(Spareview.getContext());
                    View toast = inflater.inflate(R.layout.toast_messagex, null);
                    TextView Protext = toast.findViewById(R.id.error);
                    Protext.setText("  课程数据加载中...   ");
                    ImageView gifView = toast.findViewById(R.id.gifImageView);
                    Glide.with(Spareview.getContext()).asGif().load(R.drawable.load).into(gifView);
                    Toast toastStart = new Toast(Spareview.getContext());
                    toastStart.setGravity(Gravity.TOP, 0, 180);
                    toastStart.setDuration(Toast.LENGTH_SHORT);
                    toastStart.setView(toast);
                    toastStart.show();
                }
                // The form body carries Name, version and appstr, the same fields that every other
                // home load in this class sends.
                webView1.postUrl(indexurl, EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr="+getString(R.string.app_str), "BASE64"));
                space_memu_title.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * jgtime is the reload interval in seconds. oldtime mirrors the last load time, but
     * onHiddenChanged reads the time again from Data before each comparison.
     */
    long jgtime =600; long oldtime=0;
    /**
     * Builds the view, shows the loading dialog, wires the scan and back-to-home controls, creates
     * the WebView, and then either shows the agreement dialog or loads home. initWebView must run
     * before the space_memu_title listener and webshow, because both use webView1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Spareview = inflater.inflate(R.layout.main_space, container, false);
        // The full-screen, non-cancelable loading dialog is shown at once. It is dismissed in
        // onPageFinished, or in onDestroy if no page finished.
        dialogload = new Dialog(Spareview.getContext(), R.style.popupDialog);
        dialogload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogload.setContentView(R.layout.load);
        dialogload.setCanceledOnTouchOutside(false);
        dialogload.setCancelable(false);

//用于获取dialog的window
        Window dialogWindow = dialogload.getWindow();

        final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();   //取得窗口属性
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        lp.height = dm.heightPixels ;     //设置高度
        lp.width = dm.widthPixels ;      //设置宽度
        dialogload.show();
        space_memu_title=Spareview.findViewById(R.id.space_memu_title);
        space_title=Spareview.findViewById(R.id.space_title);
        refreshLayout = Spareview.findViewById(R.id.refresh_layout);
        Spareview_scan =Spareview.findViewById(R.id.Spareview_scan);
        Spareview_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initScan();
            }
        });
        // If this throws, version keeps its previous value, which is empty on first creation, and
        // every post then sends an empty version.
        try {
            version = HttpUtils.getVersionName(Spareview.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        initWebView(Spareview.getContext().getApplicationContext());

        // The back-to-home prompt blanks the current page body, posts home, and resets the load
        // time so onHiddenChanged does not reload again within jgtime. It then hides itself until
        // a news.jsp link shows it again.
        space_memu_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView1.loadUrl("javascript:document.body.innerHTML=\"\"");
                webView1.postUrl(indexurl, EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr="+getString(R.string.app_str), "BASE64"));
                Data.setwebtime(String.valueOf(System.currentTimeMillis() / 1000));
                space_memu_title.setVisibility(View.INVISIBLE);

            }
        });
        space_title.setText(getString(R.string.app_name));
        SharedPreferences configx = Spareview.getContext().getSharedPreferences("configx", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor editor = configx.edit();
        // The agreement dialog appears until configx holds "FIRST" = "1". Home loads only after
        // agreeing through negativeButtonx, or directly in the else branch.
        if (!configx.getString("FIRST","").equals("1")) {
            Spareview.post(new Runnable() {
                @Override public void run() {

                    LayoutInflater inflater = LayoutInflater.from(Spareview.getContext());
                    final View dialog = inflater.inflate(R.layout.dialog_xieyi_yinsi_style, null);
                    final TextView tv_title = dialog.findViewById(R.id.tv_title);
                    tv_title.setText("用户服务协议及隐私保护");
                    final Button positiveButtonb = dialog.findViewById(R.id.positiveButtonb);
                    final Button negativeButtonx = dialog.findViewById(R.id.negativeButtonx);
                    final Button positiveButtonx = dialog.findViewById(R.id.positiveButtonx);

                    final WebView WebViewyx = dialog.findViewById(R.id.WebViewyx);
                    final Dialog del= new AlertDialog.Builder(Spareview.getContext(), R.style.Theme_Transparent)
                            .setView(dialog)
                            .setCancelable(false)
                            .show();
                    del.setCanceledOnTouchOutside(false);
                    WindowManager.LayoutParams p = del.getWindow().getAttributes(); // 获取对话框当前的参数值
                    p.width = Spareview.getWidth()-120;    // 宽度为视图宽度减120
                    p.height = Spareview.getHeight()-520;     // 高度为视图高度减520
                    p.dimAmount = 0.4f;       //设置黑暗度为0.4
                    del.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    del.getWindow().setAttributes(p);
                    WebViewyx.getSettings().setJavaScriptEnabled(true);
                    WebViewyx.loadUrl("file:///android_asset/index.html");
                    // Links in the agreement page never navigate. A URL containing "show11" after
                    // position 0 swaps in the yhxy.txt asset, and one containing "show22" swaps in
                    // yszc.txt. In each text, "dianhua" is replaced by the decoded
                    // MainActivity.dianhua, and only the back button is shown. Any other link is
                    // ignored because true is returned.
                    WebViewyx.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (url.indexOf("show11")>0) {
                                String Html=HttpUtils.initAssets("yhxy.txt",Spareview.getContext());
                                Html=Html.replace("dianhua",toURLDecoder(MainActivity.dianhua));
                                WebViewyx.loadDataWithBaseURL(null,Html, "text/html", "utf-8", null);
                                tv_title.setText("用户服务协议");
                                positiveButtonb.setVisibility(View.VISIBLE);
                                positiveButtonx.setVisibility(View.GONE);
                                negativeButtonx.setVisibility(View.GONE);
                            }
                            if (url.indexOf("show22")>0) {
                                String Html=HttpUtils.initAssets("yszc.txt",Spareview.getContext());
                                Html=Html.replace("dianhua",toURLDecoder(MainActivity.dianhua));
                                WebViewyx.loadDataWithBaseURL(null,Html, "text/html", "utf-8", null);
                                tv_title.setText("隐私保护");
                                positiveButtonb.setVisibility(View.VISIBLE);
                                positiveButtonx.setVisibility(View.GONE);
                                negativeButtonx.setVisibility(View.GONE);
                            }
                            return true;

                        }
                    });

                    // 返回按钮点击事件
                    positiveButtonb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebViewyx.loadUrl("file:///android_asset/index.html");
                            tv_title.setText("用户服务协议及隐私保护");
                            positiveButtonb.setVisibility(View.GONE);
                            positiveButtonx.setVisibility(View.VISIBLE);
                            negativeButtonx.setVisibility(View.VISIBLE);
                        }
                    });

// 同意点击事件
                    negativeButtonx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // commit writes synchronously, so the flag is stored before home
                            // loads. The next launch skips the dialog and calls webshow directly.
                            editor.putString("FIRST", "1");
// 提交修改
                            editor.commit();
                            del.dismiss();
                            webshow();
                        }
                    });

// 不同意点击事件
                    positiveButtonx.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getContext(), "因您暂未同意，App已关闭运行！", Toast.LENGTH_LONG).show();
                            // System.exit ends the whole process, not only this fragment.
                            System.exit(0); //退出app
                        }
                    });
                }
            });
        } else {
         webshow();

       }
        return Spareview;
    }
    /**
     * These values are passed to MainActivity.share. shareurlx is replaced by the current home URL
     * each time webshow runs.
     */
    private String shareurlx = "https://m.tiku.example";
    private String sharetitlex="千源题库APP,您身边考试好帮手！";
    private String sharedesc="考试刷题，就上[千源题库APP],最新考试习题库在线刷题学习及模拟考试平台！";
    /**
     * Chooses home the same way as onHiddenChanged and onRefresh: the saved configy "tkurl" or, if
     * that is empty, indexurl followed by firsturl from resources. It posts that URL and stores
     * the time in seconds that onHiddenChanged compares against.
     */
    private void webshow() {
        SharedPreferences configx = Spareview.getContext().getSharedPreferences("configy", Activity.MODE_PRIVATE);
        String tkurl=configx.getString("tkurl","");
        if (!tkurl.equals("")){
            indexurl=tkurl;
        }else{
            indexurl=getString(R.string.indexurl) + getString(R.string.firsturl);
        }
        shareurlx = indexurl;
        webView1.postUrl(indexurl, EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr="+getString(R.string.app_str), "BASE64"));
        Data.setwebtime(String.valueOf(System.currentTimeMillis() / 1000));
    }

    //URL解码
    public static String toURLDecoder(String Str) {
        // Null or empty input gives "". Otherwise, percent escapes are decoded as UTF-8, so
        // "a%20b" becomes "a b", and a "+" also becomes a space. The getBytes round trip uses the
        // platform default charset. A malformed escape such as "%zz" makes URLDecoder throw
        // IllegalArgumentException, which this catch does not handle.
        if (Str == null || Str.equals("")) {
            return "";
        }
        try {
            String retStr = new String(Str.getBytes(), "UTF-8");
            return URLDecoder.decode(retStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the main WebView with the application context. It enables JavaScript, DOM storage and
     * file access, prefers the cache over the network, and places the WebView inside
     * refreshLayout, so it must run after refreshLayout is found in onCreateView. Any exception is
     * caught and dropped, and onCreateView carries on.
     */
    private void initWebView(final Context context) {
        try {
            webView1 = new WebView(context);
            LinearLayout.LayoutParams webViewParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            webView1.setLayoutParams(webViewParam);
            webView1.getSettings().setJavaScriptEnabled(true);
            webView1.addJavascriptInterface(new InJavaScriptLocalObjcs(),"local_objcs");
            webView1.getSettings().setDomStorageEnabled(true);

            webView1.getSettings().setSaveFormData(true);
            webView1.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // 用户可访问本地文件
            webView1.getSettings().setAllowFileAccess(true);
            // 优先使用本地缓存
            webView1.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            //localStorage缓存本地存储
            webView1.getSettings().setDomStorageEnabled(true);
            //允许媒体自动播放
            webView1.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView1.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView1.setBackgroundColor(android.R.color.transparent);
            webView1.setBackgroundResource(R.drawable.bgpic);
            webView1.setHorizontalScrollBarEnabled(false); //水平不显示小方块
            webView1.setVerticalScrollBarEnabled(false); //垂直不显示小方块
            webView1.getSettings().setTextZoom(100);
            webView1.setWebViewClient(new webViewClient());
            webView1.setWebChromeClient(new WebChromeClient(){
                // All four JavaScript dialog callbacks confirm at once and return true. As a
                // result, alert, prompt, confirm and beforeunload never show any UI, the page
                // always sees the OK result, and a prompt gets no typed value.
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    result.confirm();
                    return true;
                }

                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                    result.confirm();
                    return true;
                }

                @Override
                public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                    result.confirm();
                    return true;
                }

                // Treats the page as failed if its lower-cased title contains any listed marker.
                // "http" matches any title that holds a URL. On a match, it shows the same local
                // error page as onReceivedError, whose link points to indexurl and goes through
                // shouldOverrideUrlLoading. It also sets the refresh flag so that the next
                // onHiddenChanged reloads.
                @Override
                public void onReceivedTitle(WebView view, final String title) {
                    super.onReceivedTitle(view, title);

                    if (title.toLowerCase().contains("error")||title.toLowerCase().contains("500 - ")||title.toLowerCase().contains("404")||title.toLowerCase().contains("找不到")||title.toLowerCase().contains("内部服务器错误")||title.toLowerCase().contains("http")||title.toLowerCase().contains("text/html")||title.toLowerCase().contains("网页无法打开")) {
                        view.stopLoading();
                        Data.setrefresh("1");
                        view.loadUrl("about:blank");
                        String strurl="<a href='"+indexurl+"'>";
                        view.setBackgroundColor(android.R.color.transparent);
                        view.setBackgroundResource(R.drawable.bgpicx);
                        view.loadDataWithBaseURL(null,"<html><head><title>网络失败</title></head>" +
                                "<body>"+strurl+"<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'>" +
                                "<img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80><p style='font-weight: bold;color: #686767;text-align: center;'>加载错误,请点此刷新</p><p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a>" +
                                "</body></html>" ,"text/html", "utf-8", null);
                    }
                }

                // Only the value 100 is acted on. A load that never reaches 100 leaves the refresh
                // spinner running.
                @Override
                public void onProgressChanged(WebView webView, int progress) {
                    if (progress == 100) {
                        webView1.scrollTo(0, 2);
                        refreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onCloseWindow(WebView view) {
                    super.onCloseWindow(view);
                }

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    super.onShowCustomView(view, callback);

                }
            });
            // From here on, a pull-down on refreshLayout calls onRefresh on this fragment.
            refreshLayout.addView(webView1);
            refreshLayout.setViewGroup(webView1);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorScheme(R.color.red, R.color.gray, R.color.blue, R.color.white);

        } catch (Exception e) {
        }
    }

    /**
     * Pull-to-refresh handler. It picks home as webshow does, logs the name, posts, and resets the
     * load time. It always loads home, not the page currently shown, and the spinner stays until
     * onProgressChanged sees 100.
     */
    @Override
    public void onRefresh() {
        webView1.setBackgroundResource(R.drawable.bgpic);
        SharedPreferences configx = Spareview.getContext().getSharedPreferences("configy", Activity.MODE_PRIVATE);
        String tkurl=configx.getString("tkurl","");
        if (!tkurl.equals("")){
            indexurl=tkurl;
        }else{
            indexurl=getString(R.string.indexurl) + getString(R.string.firsturl);
        }
        Log.e("Name===========%@", Data.getName());
        webView1.postUrl(indexurl, EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr="+getString(R.string.app_str), "BASE64"));
        Data.setwebtime(String.valueOf(System.currentTimeMillis() / 1000));

    }

    /**
     * The scan is started for this fragment, so the result comes back to this fragment's
     * onActivityResult.
     */
    private void initScan(){
        //扫描二维码，结果在onActivityResult中处理
        IntentIntegrator.forSupportFragment(this).setDesiredBarcodeFormats(IntentIntegrator.QR_CODE).initiateScan();
    }

    /**
     * parseActivityResult returns null for request codes that are not the scanner's, so other
     * results pass through without effect.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // The scanned text is routed as a tapped link; a cancelled scan has no contents.
        if (result != null && result.getContents() != null) {
            // A fresh webViewClient is enough here because it keeps no state of its own and reads
            // only the fragment's fields.
            new webViewClient().shouldOverrideUrlLoading(webView1, result.getContents());
        }
    }

    private boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        String appHost = Uri.parse(getString(R.string.indexurl)).getHost();
        return host != null && appHost != null && host.equalsIgnoreCase(appHost);
    }

    final class InJavaScriptLocalObjcs {
        @JavascriptInterface
        public void showSource(String html) {

        }
    }

    /**
     * Strips the scheme, then uses HttpUtils.getstr with the added "[x]" marker to cut the URL
     * around "/wap", "?" and the first "/". It opens what remains from assets and reports it as
     * UTF-8 with the given MIME type. A missing asset makes open throw IOException, which is
     * caught, and null is returned, so the WebView fetches the URL from the network.
     */
    private WebResourceResponse getWebResourceResponse(String url, String mimeType, String substr) {
        InputStream stream = null;
        WebResourceResponse response = null;
        String urlx = url.replace("http://","").replace("https://","");
        if (urlx.indexOf("/wap") > 0) {
            urlx = HttpUtils.getstr(urlx + "[x]","/wap","[x]");
        }
        if (urlx.indexOf("?") > 0) {
            urlx = HttpUtils.getstr("[x]" + urlx,"[x]","?");
        }
        String filePath = HttpUtils.getstr(urlx + "[x]","/","[x]");
        try {
            stream = Spareview.getContext().getAssets().open(filePath);
            if (null != stream)
                response = new WebResourceResponse(mimeType, "UTF-8", stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Client for the main WebView and for scanned QR text. It serves static files from assets when
     * present, replaces errors with a local page, cancels on certificate errors, and routes links
     * to activities, MainActivity calls or posted loads.
     */
    class webViewClient extends WebViewClient {

        /**
         * String-based overload used by older WebView versions. It maps the URL suffix to a MIME
         * type and tries the assets. The suffix checks are exact, so "app.js?v=2" is never
         * intercepted, and a null return lets the WebView fetch normally.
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
         * Uses the same suffix table as the String overload, so change both together.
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


        @Override
        //加载出错时显示错误页
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Same error page as in onReceivedTitle, so keep the two in step. Like that path, it
            // sets the refresh flag.
            view.stopLoading();
            Data.setrefresh("1");
            view.loadUrl("about:blank");
            String strurl="<a href='"+indexurl+"'>";
            view.setBackgroundColor(android.R.color.transparent);
            view.setBackgroundResource(R.drawable.bgpicx);
            view.loadDataWithBaseURL(null,"<html><head><title>网络失败</title></head>" +
                    "<body>"+strurl+"<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'>" +
                    "<img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80><p style='font-weight: bold;color: #686767;text-align: center;'>加载错误,请点此刷新</p><p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p></div></a>" +
                    "</body></html>" ,"text/html", "utf-8", null);
        }


        /**
         * Every certificate error cancels the load, so a page with an invalid certificate is not
         * shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }


        /**
         * Routes each tapped URL and each scanned QR text. It always returns true, so the WebView
         * never follows a link by itself and only the explicit loads below happen. Each indexOf
         * test requires the match after position 0. The checks run in order: Sparezi pages, then
         * "wxpay:", then ":share", then login.jsp, then other hosts, then news.jsp or tkurl
         * saving.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A course URL with both "id=" and "tku.jsp" shows the loading toast and still falls
            // through to the checks below.
            if (url.indexOf("id=")>0&&url.indexOf("tku.jsp")>0) {
                LayoutInflater inflater = LayoutInflater.from(Spareview.getContext());
                View toast = inflater.inflate(R.layout.toast_messagex, null);
                TextView Protext = toast.findViewById(R.id.error);
                Protext.setText("  课程数据加载中...   ");
                ImageView gifView = toast.findViewById(R.id.gifImageView);
                Glide.with(Spareview.getContext()).asGif().load(R.drawable.load).into(gifView);
                Toast toastStart = new Toast(Spareview.getContext());
                toastStart.setGravity(Gravity.TOP, 0, 180);
                toastStart.setDuration(Toast.LENGTH_SHORT);
                toastStart.setView(toast);
                toastStart.show();
            }
            // Any of these substrings opens Sparezi, with the URL switched to https and stored
            // through Data.setA. "home" also catches "home.jsp" and any URL containing "home".
            // Because startActivityForResult is called on the activity, the result goes to the
            // activity and not to this fragment.
            if (url.indexOf("show.jsp")>0||url.indexOf("Article")>0||url.indexOf("ks.jsp")>0||url.indexOf("home.jsp")>0||url.indexOf("jigou.jsp")>0||url.indexOf("join.jsp")>0||url.indexOf("home")>0||url.indexOf(".html")>0||url.indexOf("seek.jsp")>0) {
                Data.setA(url.replace("http://","https://"));
                Intent intent = new Intent();
                intent.setClass(getActivity(), Sparezi.class);
                getActivity().startActivityForResult(intent, 1);

            } else {
                // Reached only when no Sparezi marker matched. The whole URL is passed to
                // MainActivity.pay.
                if (url.indexOf("wxpay:") > 0) {
                    MainActivity.pay(url);
                } else {
                    //分享到微信好友或朋友圈
                    if (url.indexOf(":share")>0){
                        // ":sharequan" is checked inside the ":share" branch because it contains
                        // ":share". Both cases send shareurlx, the home chosen by webshow.
                        if (url.indexOf(":sharequan")>0){ //微信朋友圈
                            MainActivity.share(true,shareurlx,sharetitlex,sharedesc);
                        }else{ //微信好友
                            MainActivity.share(false,shareurlx,sharetitlex,sharedesc);
                        }
                    }else {
                        //跳转到登录页
                        if (url.indexOf("login.jsp") > 0) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), zzz.class);
                            getActivity().startActivityForResult(intent, 1);
                        } else {
                            // Other hosts load with a plain GET, without the form fields and
                            // without touching tkurl.
                            if (!isAppHost(url)) {
                                view.loadUrl(url);
                                return true;
                            }
                            // news.jsp shows the back-to-home prompt and blanks the page before
                            // the post below.
                            if (url.indexOf("news.jsp") > 0) {
                                space_memu_title.setVisibility(View.VISIBLE); //开启返回主页按钮提示
                                view.loadUrl("javascript:document.body.innerHTML=\"\"");
                            } else {
                                SharedPreferences configy = Spareview.getContext().getSharedPreferences("configy", Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = configy.edit();//获取编辑器
                                // Example: tapping ".../tku.jsp?id=5" saves that URL, so webshow,
                                // onRefresh and onHiddenChanged later use it as home. A URL
                                // without "id=" clears tkurl, and home falls back to the resource
                                // default.
                                if (url.indexOf("id=")>0) {
                                    //保存当前地址，下次作为主页地址
                                    editor.putString("tkurl", url);
                                }else{
                                    editor.putString("tkurl", "");
                                }
                                editor.commit();//提交修改

                            }
                            // Sends the same form fields as the home loads, this time to the
                            // tapped URL.
                            view.postUrl(url, EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64"));
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url,Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Also runs for the local error page, so the dialog closes even after a failed first load.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading dialog opened in onCreateView is dismissed here, or else in onDestroy.
            dialogload.dismiss();
        }

    }

    /**
     * Dismisses the loading dialog if it is still showing, then tears down the WebView. The
     * WebView is first detached from its parent, then stopped and cleared, and destroy is called
     * last because the WebView cannot be used after that.
     */
    @Override
    public void onDestroy() {
        if (dialogload != null) {
            dialogload.dismiss();
        }
        if (webView1 != null) {
            ViewParent parent = webView1.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView1);
            }
            webView1.stopLoading();
            webView1.getSettings().setJavaScriptEnabled(false);
            webView1.clearHistory();
            webView1.clearView();
            webView1.removeAllViews();
            webView1.destroy();
        }
        super.onDestroy();
    }

}
