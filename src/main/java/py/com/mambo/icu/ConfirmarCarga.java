/*
 * Confirmation step for registering a product: the previous screen passes the selected product as
 * a JSON string extra plus a quantity, which are decoded and summarised on screen. Tapping confirm
 * posts the user id, product form id, unit price and quantity to the server. On success the screen
 * closes and returns to an existing FormacionContinua screen; a rejection or exhausted retries
 * show a dialog instead. The overlay marks the request in flight and is hidden by both callbacks.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.MyApp.UserData;
import py.com.mambo.icu.models.FormacionProducto;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class ConfirmarCarga extends AppCompatActivity  {
    Ctx ctx;
    SearchView searchView;
    LinearLayout mainListaLayout;
int cantidad;
FormacionProducto setModel;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    RelativeLayout overlayLayout;
    TextView resumenCarga;
    ImageButton nextButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmar_carga);
        ctx = CtxSingleton.getInstance().ctx;
        overlayLayout = findViewById(R.id.overlay);

        mainListaLayout=findViewById(R.id.listaDetalleMainLayout);
        resumenCarga=findViewById(R.id.resumenTextView);
        nextButton= findViewById(R.id.nextButton);

        try {
            // Jackson decodes the "set_model" extra into a FormacionProducto; a malformed string
            // is caught below and only logged, leaving the summary text unchanged.
            setModel = new ObjectMapper().readValue(getIntent().getStringExtra("set_model"), new TypeReference<FormacionProducto>(){});
            // An absent "cantidad" extra reads as 0.
            cantidad = getIntent().getIntExtra("cantidad", 0);
            resumenCarga.setText(setModel.getName()+"\ncantidad: "+cantidad);

        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        initListeners();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                overlayLayout.setVisibility(View.GONE);
                try {
                    if (responseJsonObject.getBoolean("success")==false) {
                        ctx.displaySimpleInfoDialog(ConfirmarCarga.this, responseJsonObject.getString("message"));
                    } else {
                        // On success the server message is toasted and this screen closes.
                        // FormacionContinua is then brought forward: CLEAR_TOP removes activities
                        // stacked above an existing instance, and SINGLE_TOP lets that instance
                        // receive the intent instead of being recreated.
                        Toast.makeText(ConfirmarCarga.this, responseJsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        finish();
                        Intent intent=new Intent(ConfirmarCarga.this,FormacionContinua.class);
                        // setFlags replaces every flag already set, so SINGLE_TOP is set first and
                        // CLEAR_TOP added afterwards; the reverse order would drop CLEAR_TOP.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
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

                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(ConfirmarCarga.this, "Sin Internet");
            }
        });

    }

    /**
     * Leaves without sending anything.
     */
    public void goBack(View view){
        finish();
    }
    /**
     * Click handler bound from the layout. The body is built from setModel and cantidad as decoded
     * in onCreate, so the request reflects the intent extras only.
     */
    public void confirmarCarga(View view){
        JSONObject dataObject=new JSONObject();
        try {
            dataObject.put("usuario_id", UserData.user().getUserId());
            dataObject.put("formacion_producto_id", setModel.getProductFormId());
            dataObject.put("precio_unitario", setModel.getPrice());
            dataObject.put("cantidad", cantidad);

        }catch (JSONException e){
            e.printStackTrace();
        }
        // The overlay is shown before sending and hidden again only by successListener or the
        // retry-limit callback.
        overlayLayout.setVisibility(View.VISIBLE);

        ctx.sendDataJson("api/registros_producto",dataObject,successListener,customObjectListeners,0,"post");
    }
}
