/*
 * Receives GCM broadcasts and forwards each intent to a GcmIntentService under a wake lock, which
 * the service releases once it has handled the intent.
 */
package jp.obtator.lib.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import jp.obtator.lib.service.GcmIntentService;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Subclasses override this to send messages to their own GcmIntentService subclass; the
     * component is always built in this app's package.
     */
    public Class<? extends GcmIntentService> getRelationServiceClass(){
        return GcmIntentService.class;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), getRelationServiceClass().getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
