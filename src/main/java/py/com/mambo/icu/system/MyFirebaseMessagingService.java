/*
 * Handles Firebase Cloud Messaging events. A refreshed registration token is saved in the
 * preferences of the Ctx held by CtxSingleton and posted to the server. Each incoming message
 * becomes one system notification. The message's "data" entry is parsed as JSON, and the first of
 * the keys "tutorial", "noticia" and "protocolo" found in it picks the screen the notification
 * opens, with the matching sub-object passed along as a string extra; otherwise MainActivity
 * opens. The notification channel is created before every post, so the builder's CHANNEL_ID always
 * names a registered channel on API 26 and up.
 */
package py.com.mambo.icu.system;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.MainActivity;
import py.com.mambo.icu.R;
import py.com.mambo.icu.VerNoticia;
import py.com.mambo.icu.VerProtocolo;
import py.com.mambo.icu.VerTutorial;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    String TAG = "MyFirebaseMessagingService";
    /**
     * Must be the same ID that createNotificationChannel registers and that the builder posts to;
     * on API 26 and up, a notification posted to an unregistered channel is not shown.
     */
    private String CHANNEL_ID = "6824";
    /**
     * Static, so every instance of the service shares it; onNewToken reads it again from
     * CtxSingleton each time a token arrives.
     */
    static Ctx ctx;
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e("newToken",s);
        ctx=CtxSingleton.getInstance().ctx;
        // The token is stored locally before the network call, so it stays saved even if the
        // upload fails.
        ctx.preferences.edit().putString("token",s).apply();
        JSONObject jsonBody=new JSONObject();
        try {
            jsonBody.put("token",s);

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("token_res",response.toString());

                }
            };
            CustomObjectListeners customObjectListeners = new CustomObjectListeners();
            customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
                @Override
                public void onRetryLimitReached() {
                }
            });
            // Sends {"token": s} as a POST to api/oauth/save_token. The response is only logged,
            // and the empty onRetryLimitReached means that running out of retries triggers nothing
            // here.
            ctx.sendDataJson("api/oauth/save_token", jsonBody, listener, customObjectListeners, 0, "post");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "From: " + message.getFrom());
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());

        }
        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }
        // Every message produces a notification, whether or not it has a data part or a
        // notification part; the title and text are read from the data map only.
        showNotification(message);

    }

    private void showNotification(RemoteMessage message) {
        Log.d("RemoteMessage","Show notification");
        createNotificationChannel();
        Log.d("RemoteMessage",message.getData().toString());
        JSONObject json = null;
        Intent intent = new Intent(this, MainActivity.class);
        try {
            Map<String,String> map = message.getData();
            // Throws if "data" is absent or is not JSON text; that case goes to the outer catch,
            // where the intent still targets MainActivity.
            json = new JSONObject(map.get("data"));
            // The keys are checked in this order, so a payload holding both "tutorial" and
            // "noticia" opens the tutorial.
            if(json.has("tutorial")){
                intent = new Intent(this, VerTutorial.class);
                try {
                    intent.putExtra("tutorial_model",json.getJSONObject("tutorial").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(json.has("noticia")){
                intent = new Intent(this, VerNoticia.class);
                try {
                    intent.putExtra("noticia_model",json.getJSONObject("noticia").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(json.has("protocolo")){
                intent = new Intent(this, VerProtocolo.class);
                try {
                    intent.putExtra("protocolo_model",json.getJSONObject("protocolo").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                Log.d("lista","No existe en el JSON");
            }
        }catch (Exception e){
            // Payload could not be read: open in a new task and pass the title along
            Map<String,String> dataMap = message.getData();
            Log.d("DATAMAP",dataMap.toString());
            // Only this fallback path adds NEW_TASK; the "push" extra passes the data title to
            // MainActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("push",dataMap.get("title"));
        }

        // Added on every path, so if the target activity is already in the task, the activities
        // above it are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With FLAG_UPDATE_CURRENT, an existing pending intent with request code 0 and the same
        // target activity takes this message's extras instead of keeping those of an earlier
        // message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.icono_round);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle(message.getData().get("title"))
                .setContentText(message.getData().get("message"))
                .setSmallIcon( R.drawable.icono_notificacion)
                .setLargeIcon(bitmap)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE)
                .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_HIGH)
                ;

        // An alpha of 0 makes the accent colour fully transparent.
        notification.setColor(Color.argb(0, 255, 255, 255));
        notification.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new message replace the notification already shown instead of
        // stacking beside it.
        notificationManager.notify(0, notification.build());
    }
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and up, this channel importance, not the builder's PRIORITY_HIGH, decides
            // how the notification is presented.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "ChanGo", importance);
            channel.setDescription("App ChanGo");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


}
