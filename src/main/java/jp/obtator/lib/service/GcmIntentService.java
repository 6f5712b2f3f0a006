/*
 * Handles each GCM intent on the IntentService worker. It reads the message type, calls one of
 * three overridable hooks, then releases the wake lock that GcmBroadcastReceiver took. The default
 * hooks only log the bundle when app.isDebug() is true.
 */
package jp.obtator.lib.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.obtator.lib.BaseApplication;
import jp.obtator.lib.util.L;

public class GcmIntentService extends IntentService {
    protected BaseApplication app;

    public GcmIntentService() {
        this(GcmIntentService.class.getName());
    }

    public GcmIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set before dispatch so the hooks, and subclass overrides of them, can use app.
        app = (BaseApplication)getApplication();
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);
        // Empty extras, and message types other than the three below, reach no hook, but the wake
        // lock is still released.
        if (!extras.isEmpty()) {
            switch (messageType) {
                case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                    recieveError(extras);
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                    recieveDeleted(extras);
                    break;
                case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                    recieveMessage(extras);
                    break;
            }
        }

        // Without this the wake lock from startWakefulService is never freed and keeps the device
        // awake.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    protected void recieveMessage(Bundle _data){
        if(app.isDebug()){
            L.d("GCM message: %s", _data.toString());
        }
    }

    protected void recieveError(Bundle _data){
        if(app.isDebug()){
            L.d("GCM error: %s", _data.toString());
        }
    }

    protected void recieveDeleted(Bundle _data){
        if(app.isDebug()){
            L.d("GCM deleted: %s", _data.toString());
        }
    }
}
