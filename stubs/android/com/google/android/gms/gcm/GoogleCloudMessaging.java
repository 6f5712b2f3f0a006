// Stand-in for Google Play services' GoogleCloudMessaging: register gives each install a
// registration id of its own (made on first use and kept in the app's private preferences) and
// nothing is ever delivered; getMessageType reads the intent's "message_type" extra. Not the
// real service.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String PREFS = "stand_in_gcm";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String EXTRA_MESSAGE_TYPE = "message_type";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Returns this install's registration id; the same install always gets the same one.
     *
     * @throws IOException when no sender id is given or the id cannot be stored
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("no sender id");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        synchronized (GoogleCloudMessaging.class) {
            String id = prefs.getString(KEY_REGISTRATION_ID, null);
            if (id == null) {
                id = "stand-in-" + UUID.randomUUID().toString();
                if (!prefs.edit().putString(KEY_REGISTRATION_ID, id).commit()) {
                    throw new IOException("could not store the registration id");
                }
            }
            return id;
        }
    }

    /**
     * Returns the intent's "message_type" extra, or {@link #MESSAGE_TYPE_MESSAGE} when it has
     * none.
     */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra(EXTRA_MESSAGE_TYPE);
        return (type == null) ? MESSAGE_TYPE_MESSAGE : type;
    }
}
