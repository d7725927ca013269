/*
 * Shows a web page in a WebView placed inside a pull-to-refresh layout, and reloads it on pull, on
 * the title tap and when the fragment is shown again. onCreateView builds the WebView through
 * initWebView and POSTs a form of Name, version and appstr to indexurl + souurl. Each link tap
 * goes through webViewClient.shouldOverrideUrlLoading, which either starts another activity or
 * loads the URL in place and remembers it in the static reurl that onRefresh reuses. Load errors
 * replace the page with inline HTML and set a refresh flag in Data. That flag, or a 600-second
 * timer kept in Data, makes onHiddenChanged reload. Requests ending in certain extensions are
 * answered from bundled assets when a matching file exists.
 */
package com.talrorio.qytk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.spring.swiperefreshlayout.view.ScrollSwipeRefreshLayout;

import http.HttpUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

import publicdata.Data;

/**
 * Registered as the refresh listener in initWebView, so a pull on refreshLayout calls onRefresh.
 */
public class SouFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so the last in-place URL is shared by every instance of this fragment; it starts as
     * the relative souurl string set in onCreateView.
     */
    static String reurl = "";
    static String version = "";
    View Souview;
    private CustomDialog dialog;
    private TextView sou_memu_title;
    private TextView sou_title;
    private WebView webViewsou;
    /**
     * Full URL last built for a reload; onRefresh also uses it, and the error pages link back to
     * it.
     */
    String souurl = "";
    private ScrollSwipeRefreshLayout refreshLayout = null;
    /**
     * Reloads from onHiddenChanged and onRefresh happen only while this is 0, and the title tap
     * resets it to 0.
     */
    Integer fbid = 0;
    long jgtime=600;//间隔10分钟以上刷新
    /**
     * Seconds since the epoch, matching the values written with Data.setcarttime.
     */
    long oldtime=0;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment can trigger a reload; hiding it does nothing.
        if (!hidden) {
            if (fbid==0){
                long nowtime= System.currentTimeMillis() / 1000;
                oldtime=Long.valueOf(Data.getcarttime());
                // Reloads when an error set the flag, or when more than jgtime seconds have
                // passed. For example, oldtime 1000 and nowtime 1601 gives 601 > 600, so it
                // reloads, while nowtime 1600 gives 600 and does not.
                if(Data.getrefreshy().equals("1")||nowtime-oldtime>jgtime){
                    // The flag and the timestamp are reset before posting, so the next showing
                    // waits another full interval.
                    Data.setrefreshy("0");
                    Data.setcarttime(String.valueOf(nowtime));
                    oldtime=nowtime;
                souurl = getString(R.string.indexurl)+getString(R.string.souurl);
                // The start page is always requested by POST with this form body; the same body is
                // built in onCreateView, on the title tap, in onRefresh and in
                // shouldOverrideUrlLoading.
                webViewsou.postUrl(souurl,EncodingUtils.getBytes("Name="+ Data.getName() +"&version="+version+"&appstr="+getString(R.string.app_str),"BASE64"));
                sou_memu_title.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // refreshLayout must be looked up before initWebView, because initWebView adds the new
        // WebView to it.
        Souview =inflater.inflate(R.layout.main_sou, container, false);
        sou_memu_title = Souview.findViewById(R.id.sou_memu_title);
        sou_title = Souview.findViewById(R.id.sou_title);
        sou_title.setText("我的课程");
        refreshLayout = Souview.findViewById(R.id.sou_refresh_layout);
        try {
            version = HttpUtils.getVersionName(Souview.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pull-to-refresh uses reurl, so it is reset here to the start page until a link changes
        // it.
        reurl=getString(R.string.souurl);//默认返回首页iwebview
        // The application context is passed, so the WebView is not built on the activity's
        // context.
        initWebView(Souview.getContext().getApplicationContext());
        souurl = getString(R.string.indexurl)+getString(R.string.souurl);
        webViewsou.postUrl(souurl,EncodingUtils.getBytes("Name="+ Data.getName() +"&version="+version+"&appstr="+getString(R.string.app_str),"BASE64"));
        // Stores the load time that onHiddenChanged compares against jgtime.
        Data.setcarttime(String.valueOf(System.currentTimeMillis() / 1000));//赋值当前时间
        sou_memu_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the current page body before the new POST, so old content is not shown
                // while it loads.
                webViewsou.loadUrl("javascript:document.body.innerHTML=\"\"");//清空原来body内容
                webViewsou.postUrl(souurl,EncodingUtils.getBytes("Name="+ Data.getName() +"&version="+version+"&appstr="+getString(R.string.app_str),"BASE64"));
                Data.setcarttime(String.valueOf(System.currentTimeMillis() / 1000));//赋值当前时间
                sou_memu_title.setVisibility(View.INVISIBLE);
                // Going back to the start page puts the fragment back in the state where
                // onHiddenChanged and onRefresh may reload.
                fbid=0;
                sou_title.setText("我的课程");
            }
        });
        return Souview;
    }
    /**
     * Builds the WebView, sets its clients and places it in refreshLayout; it reads refreshLayout,
     * so it must run after that field is set.
     */
    private void initWebView(Context context) {
        try {

        webViewsou= new WebView(context);
        webViewsou.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT ,  LinearLayout.LayoutParams.MATCH_PARENT ));

        WebSettings webSettings = webViewsou.getSettings();
                webSettings.setJavaScriptEnabled(true);// 支持js
        // Exposes an InJavaScriptLocalObjcs to page scripts as window.local_objcs; its showSource
        // takes a string.
        webViewsou.addJavascriptInterface(new InJavaScriptLocalObjcs(), "local_objcs");// 将Java对象映射到JS对象local_objcs
        webSettings.setDomStorageEnabled(true); // 开启DomStorage缓存
        webSettings.setSaveFormData(true);//支持保存数据

        webViewsou.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//新页面
        webViewsou.getSettings().setAllowFileAccess(true); //设置可以访问文件
        // Cached copies are used whenever present, even if stale, and the network is used only
        // when nothing is cached.
        webViewsou.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webViewsou.getSettings().setDomStorageEnabled(true);
        webViewsou.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewsou.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webViewsou .setBackgroundColor(android.R.color.transparent);
        webViewsou.setBackgroundResource(R.drawable.bgpic);//默认
        //滚动条
        webViewsou.setHorizontalScrollBarEnabled(false);
        webViewsou.setVerticalScrollBarEnabled(false);

        webViewsou.getSettings().setTextZoom(100);//防止手机设置的系统字体大小影响网页显示效果
        webViewsou .setWebViewClient(new webViewClient());
        // Besides the dialog overrides, this client ends the refresh spinner and detects error
        // pages by their title.
        webViewsou.setWebChromeClient(new WebChromeClient() {
            //webView处理js文件发出的window.alert 等命令的封装类,可以重写此文件来控制这些Dialog的显示等
            @Override
            public void onShowCustomView(android.view.View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            // alert, confirm, prompt and before-unload are confirmed at once and no dialog is
            // shown, so page scripts and navigation continue as if the user had accepted.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {//覆盖alert，提示框

                result.confirm();
                return true;
            }
            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                result.confirm();
                return true;
            }
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {//覆盖confirm，选择框  是否确认
                result.confirm();
                return true;
            }
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Full progress stops the pull-to-refresh spinner, whether the load came from a
                // pull or from any other reload.
                if(newProgress==100){
                    webViewsou.scrollTo(0,2);//滚动条位置
                    refreshLayout.setRefreshing(false);//结束刷子
                }
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                String te=title.toLowerCase();
                if(te.contains("error")||te.contains("500 - ")||te.contains("404")||te.contains("找不到")||te.contains("网页无法打开")
                        ||te.contains("http")||te.contains("text/html")||te.contains("内部服务器错误")){
                    view.stopLoading();
                    // Sets the flag that makes onHiddenChanged reload on the next showing,
                    // whatever the timer says.
                    Data.setrefreshy("1");
                    view.loadUrl("about:blank");
                    // The whole error box is wrapped in a link to souurl. Tapping it passes
                    // through shouldOverrideUrlLoading, which takes the else branch and loads it
                    // again, by POST when it is on the index host.
                    String strurl="<a href='"+souurl+"'>";
                    //当有错误的时候显示自定义的错误页面，然后忽略显示系统的错误页面
                    String errorHtml = "<html>" + "<head>" + "<title>网络失败</title>" + "</head>" + "<body>" + strurl
                            + "<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'>"
                            +"<img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80>"
                            +"<p style='font-weight: bold;color: #686767;text-align: center;'>加载错误,请点此刷新</p>"
                            +"<p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p>"
                            + "</div>" +"</a>" + "</body>" + "</html>";
                    view.setBackgroundColor(  android.R.color.transparent   );
                    view.setBackgroundResource(R.drawable.bgpicx);//错误pic
                    view.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);
                }
            }
        } );
        refreshLayout.addView(webViewsou);
        refreshLayout.setViewGroup(webViewsou);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(R.color.red, R.color.gray, R.color.blue, R.color.white);//加载动画
    }catch (Exception e){}
    }
    /**
     * Pull-to-refresh. A reurl without "://" after position 0 is treated as relative and
     * prefixed with indexurl; for example "x.jsp" becomes indexurl + "x.jsp". A full URL, on any
     * host, is used as is.
     */
    @Override
    public void onRefresh() {//下拉刷新
        if (fbid==0){
            if (reurl.indexOf("://")<1){
                souurl = getString(R.string.indexurl)+reurl;
            }else{ souurl=reurl;}
            // Only URLs on the same host as indexurl get the form body; others are loaded with a
            // plain GET.
            if (isIndexHost(souurl)) {
                webViewsou.postUrl(souurl,EncodingUtils.getBytes("Name="+ Data.getName() +"&version="+version+"&appstr="+getString(R.string.app_str),"BASE64"));
            } else {
                webViewsou.loadUrl(souurl);
            }
        }
        // Stored even when fbid blocked the reload, so the timer in onHiddenChanged restarts on
        // every pull.
        Data.setcarttime(String.valueOf(System.currentTimeMillis() / 1000));//赋值当前时间
    }
    /**
     * Answers some requests from bundled assets and routes every link tap itself.
     */
    class webViewClient extends WebViewClient {//网页视图控制器，主要用于处理页面请求

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;
            // Matching is on the very end of the URL, so "a.png?v=1" matches nothing and goes to
            // the network. Returning null lets the WebView load the request normally.
            if( url.endsWith(".png")){
                response = getWebResourceResponse(url,"image/png",".png");
            }else  if( url.endsWith(".gif")){
                response = getWebResourceResponse(url,"image/gif",".gif");
            }else  if( url.endsWith(".jpg")){
                response = getWebResourceResponse(url,"image/jpeg",".jpg");
            }else  if( url.endsWith(".jpeg")){
                response = getWebResourceResponse(url,"image/jpeg",".jpeg");
            }else  if( url.endsWith(".js")){
                response = getWebResourceResponse(url,"text/javascript",".js");
            }else  if( url.endsWith(".css")){
                response = getWebResourceResponse(url,"text/css",".css");
            }else  if( url.endsWith(".html")){
                response = getWebResourceResponse(url,"text/html",".html");
            }
            return response;
        }
        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = null;
            if( request.getUrl().toString().endsWith(".png")){
                response = getWebResourceResponse(request.getUrl().toString(),"image/png",".png");
            }else  if( request.getUrl().toString().endsWith(".gif")){
                response = getWebResourceResponse(request.getUrl().toString(),"image/gif",".gif");
            }else  if( request.getUrl().toString().endsWith(".jpg")){
                response = getWebResourceResponse(request.getUrl().toString(),"image/jpeg",".jpg");
            }else  if( request.getUrl().toString().endsWith(".jpeg")){
                response = getWebResourceResponse(request.getUrl().toString(),"image/jpeg",".jpeg");
            }else  if( request.getUrl().toString().endsWith(".js")){
                response = getWebResourceResponse(request.getUrl().toString(),"text/javascript",".js");
            }else  if( request.getUrl().toString().endsWith(".css")){
                response = getWebResourceResponse(request.getUrl().toString(),"text/css",".css");
            }else  if( request.getUrl().toString().endsWith(".html")){
                response = getWebResourceResponse(request.getUrl().toString(),"text/html",".html");
            }
            return response;
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView web, String url) {//拦截页面的所有链接
            // indexOf must be above 0, so a URL that begins with one of these names does not
            // match. Data.setA gets the URL before Sparezi starts.
            if(url.indexOf("zx.jsp")>0||url.indexOf("ks.jsp")>0||
                    url.indexOf("join.jsp")>0||url.indexOf("jigou.jsp")>0||url.indexOf("piaoju.jsp")>0){
                Data.setA(url.replace("http://","https://"));
                Intent intent=new Intent();
                intent.setClass(getActivity(), Sparezi.class);
                getActivity().startActivityForResult(intent,1);
            }else if(url.indexOf("login.jsp")>0){
                Intent intent=new Intent();
                intent.setClass(getActivity(), zzz.class);
                getActivity().startActivityForResult(intent,1);
            }else if(url.indexOf("tku.jsp")>0){

                Data.setdatatip("1");
                // The tapped URL is saved under "tkurl" in the "configy" preferences. commit
                // writes it at once, before zztku starts.
                SharedPreferences sharedPreferences =Souview.getContext().getSharedPreferences("configy",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPreferences.edit();
                editor.putString("tkurl", url);
                editor.commit();//提交信息

                Intent intent=new Intent();
                intent.setClass(getActivity(), zztku.class);
                getActivity().startActivityForResult(intent,1);
            }else {
                // Links that are not intercepted stay in this WebView and become the URL that
                // onRefresh reloads.
                reurl = url;
                if (isIndexHost(url)) {
                    web.postUrl(url,EncodingUtils.getBytes("Name=" + Data.getName() + "&version=" + version + "&appstr=" + getString(R.string.app_str), "BASE64"));
                } else {
                    web.loadUrl(url);
                }
            }
            // Always true, so the WebView never navigates by itself; each navigation is started by
            // the branches above.
            return true;
        }
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }
        @Override
         public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {//error
            // Shows the same inline error page and sets the same refresh flag as the title check
            // in onReceivedTitle.
            view.stopLoading();
            Data.setrefreshy("1");
            view.loadUrl("about:blank");
            String strurl="<a href='"+souurl+"'>";
            //当有错误的时候显示自定义的错误页面，然后忽略显示系统的错误页面
            String errorHtml = "<html>" + "<head>" + "<title>网络失败</title>" + "</head>" + "<body>" + strurl
                    + "<div style='position: absolute;top: 50%;left: 50%;border-radius: 5px;-webkit-transform: translate(-50%, -50%);-moz-transform: translate(-50%, -50%);transform: translate(-50%, -50%);text-align: center;'>"
                    +"<img src=\"file:///android_res/drawable/wifi_result_unsalfe.png\" width=80>"
                    +"<p style='font-weight: bold;color: #686767;text-align: center;'>加载错误,请点此刷新</p>"
                    +"<p style='color: #878787;font-size: 10px;text-align: center;'>并检查网络是否正常哟</p>"
                    + "</div>" +"</a>" + "</body>" + "</html>";
            view.setBackgroundColor(  android.R.color.transparent   );
            view.setBackgroundResource(R.drawable.bgpicx);//错误pic
            view.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);
        }
        @Override
        public void onPageFinished(WebView view, String url) {//页面加载完成
            super.onPageFinished(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {//页面开始加载时调用
            super.onPageStarted(view, url, favicon);
        }
    }
    final class InJavaScriptLocalObjcs {
        @JavascriptInterface
        public void showSource(String s) {//JS调用
        }
    }
    private boolean isIndexHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String indexHost = Uri.parse(getString(R.string.indexurl)).getHost();
        return host != null && indexHost != null && host.equalsIgnoreCase(indexHost);
    }
    /**
     * Turns a request URL into an asset path and opens it; the result is null when the path cannot
     * be opened, so the request then goes to the network.
     */
    private WebResourceResponse getWebResourceResponse(String url, String mimeType,String extdot) {
        // 由链接取出本地assets中的文件名
        url = url.replace("http://","");
        url = url.replace("https://","");
        // The "[x]" marker is added at the end, or at the start below, so HttpUtils.getstr always
        // finds a closing or opening delimiter in the string.
        url = HttpUtils.getstr(url+"[x]","/","[x]");
        // Only a "?" after the first character cuts the query off the name.
        if(url.indexOf("?")>0){
            url = HttpUtils.getstr("[x]"+url,"[x]","?");
        }
        url=HttpUtils.getstr(url+"[x]","/","[x]");
        WebResourceResponse response = null;
        try {
            // Reads through Souview's context, so this only works after onCreateView has set
            // Souview. The stream is handed to the WebView in the response.
            InputStream is =Souview.getContext().getAssets().open(url);
            if (is!=null){
                response= new WebResourceResponse(mimeType,"UTF-8", is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }
}
