/*
 * Startup screen. Once every entry of PERMISSIONS is granted, it waits SPLASH_DISPLAY_LENGTH
 * milliseconds and then either opens Login or, for a logged-in user, requests that user's data
 * from the server. On a successful reply saveData stores the user in ctx.preferences and opens
 * MainActivity with the full name. A failure reply shows a dialog that leads to logout or to
 * MainActivity, and when the retry limit is reached MainActivity opens directly. onResume posts
 * the delayed task, and onPause clears it, so the navigation fires only while the screen stays in
 * front.
 */
package py.com.mambo.icu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.MyApp.UserData;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class Splash extends AppCompatActivity {

    Ctx ctx;

    // splash duration
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * A Handler built with no arguments uses the looper of the thread that creates the activity,
     * the main thread, so the delayed Runnable runs on the UI thread and can start activities.
     */
    private final Handler handler = new Handler();

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    /**
     * The permissions that hasPermissions must find granted before the splash continues.
     */
    String[] PERMISSIONS = {
            Manifest.permission.INTERNET
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ctx = CtxSingleton.getInstance().ctx;

        // The listeners are created here, before onResume can post the task that hands them to
        // sendDataJson.
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!tienePermisosOtorgados(this)) {
            Log.d("denegado", "denegado");
            // The permission dialog pauses this activity. After the user answers, onResume runs
            // again, repeats this check and, if it is granted, posts the delayed task.
            pedirTodosLosPermisos(this);
        } else {
            Log.d("otorgado", "otorgado");

            // A new delayed task is posted on every onResume that passes the check; onPause drops
            // one still pending.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (UserData.isLoggedIn()) {
                        // The stored user id is appended to the path; for example, id 42 gives
                        // "api/usuario_data/42".
                        String url = "api/usuario_data/" + UserData.user().getUserId();
                        ctx.sendDataJson(url, new JSONObject(), successListener, customObjectListeners, 0, "get");
                    } else {
                        Intent i = new Intent(Splash.this, Login.class);
                        startActivity(i);

                        // close this activity
                        finish();
                    }
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending Runnable on this handler, so leaving during the delay
        // cancels the navigation until the next onResume posts it again.
        handler.removeCallbacksAndMessages(null);
    }

    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                // Logs the whole response before it is examined.
                Log.e("login res", responseJsonObject.toString());

                try {
                    if (responseJsonObject.getBoolean("success")) {
                        // Only a true "success" stores anything; the failure branches leave the
                        // saved preferences untouched.
                        saveData(responseJsonObject);
                    }
                    else{
                        // Only the exact message "Sesion expiró" leads to logout. Other failure
                        // messages are shown, then MainActivity opens as when the retries run out.
                        if(responseJsonObject.getString("message").equals("Sesion expiró")){
                            // The dialog's action hands this activity to ctx.logout.
                            ctx.displaySimpleInfoDialogWithAction(Splash.this, responseJsonObject.getString("message"), v -> {
                                ctx.logout(Splash.this);
                            });
                        }
                        else {
                            // Once acknowledged, this dialog continues to MainActivity, the same
                            // destination as the retry-limit path.
                            ctx.displaySimpleInfoDialogWithAction(Splash.this, responseJsonObject.getString("message"), v -> {
                                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                finish();
                            });
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                // When the retry limit is reached, no new user data is stored before MainActivity
                // opens.
                Log.d("ERROR", "Error al obtener datos de usuario");

                // start MainActivity
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * "data" is read as a string and parsed again, so it works whether the server sends a JSON
     * object or that object as text. If any read throws before apply, nothing is saved and
     * MainActivity is not started.
     */
    void saveData(JSONObject response){
        try {
            JSONObject dataJson = new JSONObject(response.getString("data"));

            // Store the data locally
            SharedPreferences.Editor edit = ctx.preferences.edit();
            edit.putString("usuario_id", dataJson.getString("id"));
            edit.putString("usuario_json", dataJson.toString());
            edit.putBoolean("logged", true);
            // The full name joins nombre and apellido with one space; "A" and "B" give "A B",
            // which MainActivity receives as the "nombre" extra.
            final String usuario = dataJson.getString("nombre")+" "+dataJson.getString("apellido");
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the new values when MainActivity starts.
            edit.apply();

            // start MainActivity
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("nombre", usuario);
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to hasPermissions using the PERMISSIONS list.
     */
    public boolean tienePermisosOtorgados(Activity activity) {
        if (hasPermissions(activity, PERMISSIONS)){
            return true;
        }
        return false;
    }

    public void pedirTodosLosPermisos(Activity activity) {
        if (!hasPermissions(activity, PERMISSIONS)) {
            // Request code 1 is arbitrary; the outcome is picked up by the recheck in the next
            // onResume.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
        }

    }

    /**
     * Returns false at the first permission not granted and true when all are granted. It also
     * returns true for an empty list, or when context or permissions is null, since the loop is
     * then skipped.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
