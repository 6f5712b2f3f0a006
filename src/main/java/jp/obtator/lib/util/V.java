/*
 * Static view and resource shortcuts: typed findViewById, short toasts from string resources, dp
 * to pixel conversion, resource strings and colors, and a two-letter language code.
 */
package jp.obtator.lib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

public class V {

    /**
     * The cast is unchecked, so asking for the wrong view type throws ClassCastException at the
     * caller's assignment.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View rootView, int resourceId) {
        return (T) rootView.findViewById(resourceId);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity rootView, int resourceId) {
        return (T) rootView.findViewById(resourceId);
    }

    public static void msg(Context context, int msgId, Object... args) {
        Toast.makeText(context, V.string(context, msgId, args), Toast.LENGTH_SHORT).show();
    }

    public static void msg(Context context, int msgId) {
        Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
    }

    public static int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5
        // = 5px.
        return (int) (dp * scale + 0.5f);
    }

    public static String string(Context context, int resourceId) {
        return context.getResources().getString(resourceId);
    }

    public static String string(Context context, int resourceId, Object... args) {
        return context.getResources().getString(resourceId, args);
    }

    public static int color(Context context, int resourceId) {
        return context.getResources().getColor(resourceId);
    }

    public static String lang() {
        Locale locale = Locale.getDefault();
        // Locale.equals needs both language and country to match, so only ja_JP maps to ja and
        // zh_CN to zh; any other locale gives en.
        return locale.equals(Locale.JAPAN) ? "ja" : locale.equals(Locale.SIMPLIFIED_CHINESE) ? "zh" : "en";
    }
}
