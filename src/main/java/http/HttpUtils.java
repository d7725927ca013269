/*
 * Static helpers shared by the screens: reading the manifest version, cutting text between
 * markers, reading assets, URL-encoding, spotting characters barred from comments, and a form
 * POST. Most of them print a failure and return a fallback text (an empty string, or 404 for the
 * POST), so callers test the returned text. getVersionName instead throws.
 */
package http;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtils {

    //取得清单中的版本名
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    //取出start与其后第一个end之间的文字，找不到时为""
    public static String getstr(String str, String start, String end) {
        // Only the first start counts, and the end is searched from just after it. For a]b[c] with
        // [ and ], the earlier ] is skipped and the result is c.
        int i = str.indexOf(start);
        if (i == -1) {
            return "";
        }
        i += start.length();
        int j = str.indexOf(end, i);
        if (j == -1) {
            return "";
        }
        return str.substring(i, j);
    }

    //读取assets中的文本
    public static String initAssets(String fileName, Context context) {
        try {
            return new String(readAll(context.getAssets().open(fileName)), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    //URL编码
    public static String toURLEncoded(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    //是否包含特殊字符
    public static boolean isExCharx(String str) {
        // (?s) lets the dot match line breaks, so a barred character after a newline is still
        // found. The barred characters are | < > ' " and backslash.
        return str.matches("(?s).*[|<>'\"\\\\].*");
    }

    //POST提交，失败时返回"404"
    public static String sentPostMethod(String url, String encoding, String body, Context context, int timeout) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            // The same timeout, in milliseconds, bounds both connecting and each read.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(encoding));
            out.close();
            // An error status makes getInputStream throw, so it also ends as 404, just like an
            // unreachable host.
            return new String(readAll(conn.getInputStream()), encoding);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "404";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the stream in 4096-byte chunks until read returns -1, then closes the input.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
