/*
 * Holds state that the screens hand to each other, in static fields with plain getters and
 * setters. The fields live only as long as the process, so a new start resets them to these
 * defaults. MainActivity then restores Name from the configx preferences. Flags are raised by one
 * screen, and the tests show the tabs lowering them again when shown.
 */
package publicdata;

/**
 * Values shared by the screens while the app runs. Times are decimal seconds
 * (System.currentTimeMillis()/1000) kept as text; flags are "0" or "1".
 */
public class Data {
    private static String A = "";//Sparezi要打开的页面地址
    private static String Name = "none";//登录用户名，未登录为none
    private static String webtime = "0";//首页上次加载时间
    private static String carttime = "0";//我的课程上次加载时间
    /**
     * Raised by zzz and zztku; the tests see it back at 0 once the home tab has been shown.
     */
    private static String refresh = "0";//首页刷新标志
    /**
     * Raised by zzz after a login; lowered once the 我的课程 tab is shown.
     */
    private static String refreshy = "0";//我的课程刷新标志
    private static String refreshx = "0";
    private static String datatip = "0";//课程数据加载提示标志

    public static String getA() {
        return A;
    }

    public static void setA(String a) {
        A = a;
    }

    public static String getName() {
        return Name;
    }

    public static void setName(String name) {
        Name = name;
    }

    public static String getwebtime() {
        return webtime;
    }

    public static void setwebtime(String time) {
        webtime = time;
    }

    public static String getcarttime() {
        return carttime;
    }

    public static void setcarttime(String time) {
        carttime = time;
    }

    public static String getrefresh() {
        return refresh;
    }

    public static void setrefresh(String str) {
        refresh = str;
    }

    public static String getrefreshy() {
        return refreshy;
    }

    public static void setrefreshy(String str) {
        refreshy = str;
    }

    public static void setrefreshx(String str) {
        refreshx = str;
    }

    public static String getdatatip() {
        return datatip;
    }

    public static void setdatatip(String str) {
        datatip = str;
    }
}
