/*
 * Handles push messages that remotely check, start or stop the shield, and answers the sender. A
 * message is acted on only when purchase key 1 is owned, the thshield-remote reward is achieved,
 * or the app is in debug; its action field then picks a handler. Pair actions reply through
 * PushApi.replyRemoteClient to the numeric pair id, echoing the received JSON with is_run or
 * success added, and the matching -reply actions show a toast. Mail actions answer through
 * replyRemoteMail with a fresh JSON object, and allow-mail opens MainActivity with the address.
 * Start and stop both work by launching ControlActivity.
 */
package jp.obtator.app.thshield;

import android.content.Intent;
import android.os.Bundle;

import jp.obtator.app.thshield.util.PushApi;
import jp.obtator.lib.service.GcmIntentService;
import jp.obtator.lib.util.Foreground;
import jp.obtator.lib.util.S;
import jp.obtator.lib.util.V;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmService extends GcmIntentService {

    private PushApi   api   ;
    private MyApplication app ;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Both fields are set on every start command before the base class handles it, so the
        // message handlers can use api and app.
        api = new PushApi(getApplicationContext());
        app = S.cast(getApplication());

        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    protected void recieveMessage(Bundle data) {

        super.recieveMessage(data);

        final String action = data.getString("action");

        // Messages that fail all three checks are dropped silently, as are actions not listed
        // below.
        if(app.billing.isPurchasedByKey(1)
        || app.license.isRewardAchievement("thshield-remote")
        || app.isDebug()) {

            switch (action) {

                case "check":
                    rCheck(data);
                    break;
                case "check-reply":
                    rCheckReply(data);
                    break;
                case "start":
                    rStart(data);
                    break;
                case "start-reply":
                    rStartReply(data);
                    break;
                case "stop":
                    rStop(data);
                    break;
                case "stop-reply":
                    rStopReply(data);
                    break;
                case "allow-mail":
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // service context.
                    startActivity(
                        new Intent(getApplicationContext(), MainActivity.class)
                        .setAction("jp.obtator.app.thshield.action_allow_mail")
                        .putExtra("mail", data.getString("mail"))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
                    break;
                case "check-mail":
                    rCheckMail(data);
                    break;
                case "start-mail":
                    rStartMail(data);
                    break;
                case "stop-mail":
                    rStopMail(data);
                    break;
            }

        }
    }


    // クライアント状態チェック
    private void rCheck(Bundle data){

        // The pair id names the device to answer; it arrives as a string and is parsed to an int.
        int id = Integer.parseInt(data.getString("pair"));

        try{
            // The sender's own message is echoed back with is_run added, which is how fields such
            // as name reach rCheckReply on the other device.
            JSONObject json = new JSONObject(data.getString("message"));

            json.put("is_run",
                S.isRunningService(getApplicationContext(), ShieldService.class)
            );

            api.replyRemoteClient(id, "check-reply", json.toString(), null);

        }catch(Exception e){
            e.printStackTrace();
        }
    }



    private void rCheckReply(Bundle data){

        try{
            JSONObject json = new JSONObject(data.getString("message"));
            // Both fields are read before the UI task is queued and captured as finals; a missing
            // field throws JSONException and no toast is shown.
            final boolean isRunning = json.getBoolean("is_run");
            final String name       = json.getString("name");

            // Toasts are shown through Foreground rather than directly from this service callback.
            Foreground.execute(new Foreground.Task(){
                @Override
                public void execute() {
                    if(isRunning){
                        V.msg(getApplicationContext(), R.string.toast_client_control_check_on, name);
                    }else{
                        V.msg(getApplicationContext(), R.string.toast_client_control_check_off, name);
                    }
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }

    }



    private void rStart(Bundle data){

        int id = Integer.parseInt(data.getString("pair"));

        try{

            // The shield is started before the reply is built, and the reply reports success true
            // whatever ControlActivity then does.
            startActivity(
                new Intent(getApplicationContext(), ControlActivity.class)
                .setAction("jp.obtator.app.thshield.action_start")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );

            // If the message is not valid JSON, the activity has already been started but no reply
            // is sent.
            JSONObject json = new JSONObject(data.getString("message"));
            json.put("success", true);

            api.replyRemoteClient(id, "start-reply", json.toString(), null);

        }catch(Exception e){
            e.printStackTrace();
        }
    }



    private void rStartReply(Bundle data){

        try{
            JSONObject json = new JSONObject(data.getString("message"));
            final boolean success = json.getBoolean("success");
            final String name = json.getString("name");

            Foreground.execute(new Foreground.Task(){
                @Override
                public void execute() {
                    // Only a successful start produces a toast; a false success shows nothing.
                    if(success){
                        V.msg(getApplicationContext(), R.string.toast_client_control_start, name);
                    }
                }
            });


        }catch(Exception e){
            e.printStackTrace();
        }

    }



    private void rStop(Bundle data){

        int id = Integer.parseInt(data.getString("pair"));

        try{

            // Mirrors rStart with the stop action; the reply again reports success without waiting
            // for the shield to stop.
            startActivity(
                    new Intent(getApplicationContext(), ControlActivity.class)
                    .setAction("jp.obtator.app.thshield.action_stop")
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );

            JSONObject json = new JSONObject(data.getString("message"));
            json.put("success", true);

            api.replyRemoteClient(id, "stop-reply", json.toString(), null);

        }catch(Exception e){
            e.printStackTrace();
        }
    }


    private void rStopReply(Bundle data){

        try{
            JSONObject json = new JSONObject(data.getString("message"));
            final boolean success = json.getBoolean("success");
            final String name = json.getString("name");

            Foreground.execute(new Foreground.Task(){
                @Override
                public void execute() {
                    // As with start replies, nothing is shown when success is false.
                    if(success){
                        V.msg(getApplicationContext(), R.string.toast_client_control_stop, name);
                    }
                }
            });

        }catch(Exception e){
            e.printStackTrace();
        }

    }


    private void rCheckMail(Bundle data){

        // Here the mail address, not a pair id, identifies where the answer goes.
        final String mail = data.getString("mail");

        // A fresh object is used instead of echoing the received message; if the put fails, the
        // reply is still sent with an empty object.
        JSONObject json = new JSONObject();
        try {
            json.put("is_run",
                S.isRunningService(getApplicationContext(), ShieldService.class)
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The listener ignores the result, so a failed reply is neither retried nor reported.
        api.replyRemoteMail("check", mail, new PushApi.OnApiListener() {
            @Override
            public void onComplete(boolean success){}
        }, json.toString());
    }


    private void rStartMail(Bundle data){

        final String mail = data.getString("mail");

        // Unlike rStart, the launch and the reply are not wrapped in a try block.
        startActivity(
            new Intent(getApplicationContext(), ControlActivity.class)
            .setAction("jp.obtator.app.thshield.action_start")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );

        JSONObject json = new JSONObject();
        try {
            json.put("success", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Success true is reported to the mail sender right after the launch request.
        api.replyRemoteMail("start", mail, new PushApi.OnApiListener() {
            @Override
            public void onComplete(boolean success){}
        }, json.toString());
    }


    private void rStopMail(Bundle data){

        final String mail = data.getString("mail");

        // Same flow as rStartMail, but with the stop action.
        startActivity(
            new Intent(getApplicationContext(), ControlActivity.class)
            .setAction("jp.obtator.app.thshield.action_stop")
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        );

        JSONObject json = new JSONObject();
        try {
            json.put("success", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The result of the stop reply is ignored, as in the other mail replies.
        api.replyRemoteMail("stop", mail, new PushApi.OnApiListener() {
            @Override
            public void onComplete(boolean success){}
        }, json.toString());

    }

}
