/*
 * Lists product sets from "api/formaciones_producto" as styled radio buttons and passes the chosen
 * set on to SeleccionarCantidad. onCreate disables the next button, builds the listeners and
 * starts the request. The success listener maps the "data" array to FormacionProducto objects with
 * Jackson and adds one radio button per set; each button's tag holds that set's toString().
 * Clicking any button enables next, and siguiente forwards the checked button's tag as the
 * "set_model" extra.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.models.FormacionProducto;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class SeleccionarSET extends AppCompatActivity {

    RelativeLayout overlayLayout;
    LinearLayout mainListaLayout;
    RadioGroup setsRadioGroup;
    ImageButton nextButton;
    SearchView searchView;

    List<FormacionProducto> setsArray;
    List<FormacionProducto> searchMatchesArray;

    Ctx ctx;

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar_set);

        ctx = CtxSingleton.getInstance().ctx;

        overlayLayout = findViewById(R.id.overlay);
        mainListaLayout = findViewById(R.id.listaDetalleMainLayout);
        setsRadioGroup = findViewById(R.id.setsRadioGroup);
        nextButton = findViewById(R.id.nextButton);
        // The next button starts disabled and half transparent, and only a radio button click
        // enables it, so siguiente runs only after some set has been chosen.
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);

        initListeners();

        // The list starts empty so it is non-null until the response replaces it.
        setsArray = new ArrayList<>();
        getFormaciones();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                overlayLayout.setVisibility(View.GONE);

                try {
                    if (!responseJsonObject.getBoolean("success")) {
                        ctx.displaySimpleInfoDialog(SeleccionarSET.this, responseJsonObject.getString("message"));
                        return;
                    }

                    ObjectMapper mapper = new ObjectMapper();
                    JSONArray dataArray = responseJsonObject.getJSONArray("data");
                    // Jackson maps the array's JSON text into FormacionProducto objects. If a
                    // JsonProcessingException is thrown, setsArray keeps its previous value and no
                    // buttons are added.
                    setsArray = mapper.readValue(dataArray.toString(), new TypeReference<List<FormacionProducto>>(){});

                    for (int i = 0; i < setsArray.size(); i++){
                        FormacionProducto formacion = setsArray.get(i);

                        RadioButton rdbtn = new RadioButton(SeleccionarSET.this);
                        // siguiente forwards this tag unchanged, so what SeleccionarCantidad
                        // receives in "set_model" is whatever FormacionProducto.toString produces.
                        rdbtn.setTag(formacion.toString());
                        // Removes the radio circle, so selection shows only through the background
                        // drawables.
                        rdbtn.setButtonDrawable(null);
                        // Two lines of text: the set name, then "Aporte Gs" followed by the price
                        // formatted by ctx.numberToStringNoDecimal.
                        rdbtn.setText(formacion.getName() + "\nAporte Gs " + ctx.numberToStringNoDecimal(formacion.getPrice()));
                        rdbtn.setTextColor(Color.WHITE);
                        rdbtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                        // Backgrounds alternate by index: sets 0, 2 and 4 get the even drawable,
                        // and sets 1 and 3 get the odd one.
                        if(i % 2 == 0) {
                            rdbtn.setBackgroundResource(R.drawable.radio_button_even);
                        }
                        else{
                            rdbtn.setBackgroundResource(R.drawable.radio_button_odd);
                        }

                        rdbtn.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Enabling is one-way; nothing disables next again once any set
                                // has been tapped.
                                nextButton.setEnabled(true);
                                nextButton.setAlpha(1f);
                            }
                        });

                        // The button fills the width at a fixed 180-pixel height with a 30-pixel
                        // gap below. Layout params are in pixels, so the on-screen size varies
                        // with screen density.
                        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 180);
                        rprms.bottomMargin = 30;
                        // Inserting at index i keeps the buttons in setsArray order, as long as
                        // the group starts with no children.
                        setsRadioGroup.addView(rdbtn, i, rprms);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(SeleccionarSET.this, "Sin Internet");
            }
        });
    }

    void getFormaciones(){
        JSONObject inputParams = new JSONObject();
        overlayLayout.setVisibility(View.VISIBLE);
        // The overlay stays up until successListener or the retry-limit callback hides it.
        ctx.sendDataJson("api/formaciones_producto", inputParams, successListener, customObjectListeners, 0, "get");
    }

    public void goBack(View v){
        finish();
    }

    public void siguiente(View v){
        // RadioGroup gives added children a generated id when they have none, and that id is what
        // makes this lookup of the checked button work.
        RadioButton rdbtn = findViewById(setsRadioGroup.getCheckedRadioButtonId());

        Intent intent = new Intent(this, SeleccionarCantidad.class);
        intent.putExtra("set_model", rdbtn.getTag().toString());
        // The screen is started normally rather than for a result, and this activity stays open,
        // so going back returns to the set list.
        startActivity(intent);
    }
}
