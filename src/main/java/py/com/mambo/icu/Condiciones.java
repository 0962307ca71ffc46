/*
 * Shows terms fetched from the server as HTML in a WebView and records the user's acceptance in
 * shared preferences. onCreate builds the response listeners before starting the fetch, because
 * the request needs them. The overlay stays visible until a reply arrives or the retry limit is
 * reached. Accepting stores a flag and a timestamp, then closes the screen.
 */
package py.com.mambo.icu;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class Condiciones extends AppCompatActivity {
    Ctx ctx;

    RelativeLayout overlayLayout;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condiciones);

        ctx = CtxSingleton.getInstance().ctx;

        overlayLayout = findViewById(R.id.overlay);

        // Order matters: initCondiciones passes successListener and customObjectListeners to the
        // request, so they must already exist.
        initListeners();
        initCondiciones();
    }

    void initCondiciones () {
        overlayLayout.setVisibility(View.VISIBLE);

        JSONObject params = new JSONObject();
        ctx.sendDataJson("api/appsettings/condiciones", params, successListener, customObjectListeners, 0,"get");
    }

    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                Log.e("login res", responseJsonObject.toString());
                // Hidden for every reply, whether it succeeds or not.
                overlayLayout.setVisibility(View.GONE);

                try {
                    if (!responseJsonObject.getBoolean("success")) {
                        ctx.displaySimpleInfoDialog(Condiciones.this, responseJsonObject.getString("message"));
                    }
                    else {
                        WebView condicionesWebView = findViewById(R.id.condicionesWebView);
                        // The data field is rendered as UTF-8 HTML with empty base and history
                        // URLs.
                        condicionesWebView.loadDataWithBaseURL("", responseJsonObject.getString("data"), "text/html", "UTF-8", "");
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
                // Hides the overlay shown by initCondiciones and reports the lost connection.
                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(Condiciones.this, "Sin Internet");
            }
        });
    }

    public void aceptarCondiciones (View view) {
        // commit writes synchronously, so the flag and timestamp are stored before finish closes
        // the screen.
        ctx.preferences.edit()
                .putBoolean("condiciones", true)
                .putString("condiciones_fecha", ctx.getNowTimeStamp())
                .commit();
        finish();
    }
}
