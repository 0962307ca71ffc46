/*
 * Shows the terms screen: the acceptance date stored in shared preferences appears at once, while
 * the terms text is fetched from the server with a GET and rendered as HTML in a WebView. onCreate
 * sets up the drawer and overlay, builds the response listeners and then starts the request. The
 * overlay stays visible until either the success listener or the retry-limit callback hides it.
 */
package py.com.mambo.icu;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class CondicionesMenu extends AppCompatActivity {
    Ctx ctx;
    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;
    RelativeLayout overlayLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condiciones_menu);
        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content),CondicionesMenu.this);
        overlayLayout=findViewById(R.id.overlay);
        // The listeners must exist before initCondiciones runs, because sendDataJson receives the
        // field values at call time and would otherwise be handed null.
        initListeners();
        initCondiciones();
    }
    void initCondiciones(){
        TextView condicionAceptadaFecha=findViewById(R.id.condicionAceptadaFecha);
        // A missing "condiciones_fecha" preference yields an empty date after the fixed prefix.
        condicionAceptadaFecha.setText("Condiciones aceptadas el "+ctx.preferences.getString("condiciones_fecha",""));
        overlayLayout.setVisibility(View.VISIBLE);
        JSONObject dataObject=new JSONObject();
        ctx.sendDataJson("api/appsettings/condiciones",dataObject,successListener,customObjectListeners,0,"get");
    }

    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                Log.e("login res", responseJsonObject.toString());
                overlayLayout.setVisibility(View.GONE);
                try {
                    // A false "success" shows the server's "message" in a dialog. A true one
                    // renders the "data" field, an HTML string, directly into the WebView instead
                    // of fetching a page.
                    if (!responseJsonObject.getBoolean("success")) {
                        ctx.displaySimpleInfoDialog(CondicionesMenu.this, responseJsonObject.getString("message"));
                    } else {
                        WebView condicionesWebView=findViewById(R.id.condicionesWebView);
                        condicionesWebView.loadDataWithBaseURL("",responseJsonObject.getString("data"),"text/html", "UTF-8","");
                    }

                } catch (JSONException e) {
                    // A missing key raises JSONException, which is only logged; the overlay was
                    // already hidden above, so the screen simply shows no terms.
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        // Runs when the request reports its retry limit reached: it hides the overlay and shows a
        // fixed no-connection message.
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(CondicionesMenu.this, "Sin Internet");
            }
        });

    }
}
