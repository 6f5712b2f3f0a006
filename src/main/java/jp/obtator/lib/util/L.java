/*
 * Debug logger that tags each message with the caller's simple class name, method and line, plus
 * the milliseconds since the previous log call.
 */
package jp.obtator.lib.util;

import android.util.Log;

import java.util.regex.Pattern;

public class L {

    /**
     * Shared by both d overloads and all threads; -1 means nothing has been logged yet. For
     * example, calls at 1000 and 1250 ms give the second call a 250ms suffix.
     */
    private static long lastTime = -1;

    public static void d(String msg) {
        long time = System.currentTimeMillis();
        if (lastTime == -1) {
            Log.d(getTag() + "|0ms", msg);
        }else {
            Log.d(getTag() + "|" + (time - lastTime) + "ms", msg);
        }
        lastTime = time;
    }

    public static void d(String msg, Object... args) {
        long time = System.currentTimeMillis();
        if (lastTime == -1) {
            Log.d(getTag() + "|-", String.format(msg, args));
        }else {
            Log.d(getTag() + "|" + (time - lastTime) + "ms", String.format(msg, args));
        }
        lastTime = time;
    }

    private static String getTag() {
        // getClassName(),getMethodName(),getLineNumber()
        StackTraceElement st = Thread.currentThread().getStackTrace()[4];
        String cla = st.getClassName();
        Pattern p = Pattern.compile("[\\.]+");
        String[] splitedStr = p.split(cla);
        // Keeps the part after the last dot, so a.b.Main gives Main.
        String simpleClass = splitedStr[splitedStr.length - 1];
        String mthd = st.getMethodName();
        int line = st.getLineNumber();
        return simpleClass + "#" + mthd + "|" + line;
    }

}
