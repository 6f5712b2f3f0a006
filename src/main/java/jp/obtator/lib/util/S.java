/*
 * Static helpers over a Context: an unchecked cast used for system services, the app's version
 * code, whether an intent resolves to an activity, whether a service class is running, and a
 * plain-text clipboard copy.
 */
package jp.obtator.lib.util;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class S {

    /**
     * The cast is unchecked, so a wrong target type throws ClassCastException where the result is
     * used, not here.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object obj) {
        return (T) obj;
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 stands for a package that could not be found.
            return 0;
        }
    }

    public static boolean checkImplicitIntent(Context context, Intent intent) {
        boolean ret = false;
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        // True when at least one activity can handle the intent.
        if (apps.size() > 0) {
            ret = true;
        }

        return ret;
    }

    public static boolean isRunningService(Context context, Class<? extends Service> serviceClass) {
        boolean result = false;
        String className = serviceClass.getCanonicalName();

        ActivityManager manager = cast(context.getSystemService(Context.ACTIVITY_SERVICE));
        // Integer.MAX_VALUE asks for every running service, with no cap.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares the canonical name with each running service's class name and stops at the
            // first match.
            if (className.equals(info.service.getClassName())) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboardManager = cast(context.getSystemService(Context.CLIPBOARD_SERVICE));
        // copied_text is the clip's label; the text itself is the clip's item.
        ClipData clip = ClipData.newPlainText("copied_text", text);
        clipboardManager.setPrimaryClip(clip);
    }
}
