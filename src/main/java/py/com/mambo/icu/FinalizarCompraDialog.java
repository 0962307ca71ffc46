/*
 * Dialog-style screen that closes a shopping list and asks for the exact amount spent. It shows
 * the alias from preferences, plus the list name and HTML summaries passed as extras. A text
 * watcher keeps the amount field formatted while holding the raw digits in the field's tag.
 * finalizarButtonDialog sends those digits with the list id in a POST; on success the screen
 * returns RESULT_OK to its caller and closes, and a rejection or exhausted retries show a dialog
 * instead.
 */
package py.com.mambo.icu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class FinalizarCompraDialog extends AppCompatActivity {
    Ctx ctx;
    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;
    RelativeLayout overlayLayout;
    TextView finalizarAlias;
    TextView finalizarNombreLista;
    TextView finalizarTotal;
    TextView finalizarOtros;
    EditText finalizarMontoEditText;
    ImageButton finalizarCompraItemButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_compra_dialog);
        // The transparent window background lets the previous screen show around the layout, so it
        // appears as a dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ctx = CtxSingleton.getInstance().ctx;
        finalizarAlias=findViewById(R.id.finalizarAlias);
        finalizarNombreLista=findViewById(R.id.finalizarNombreLista);
        finalizarTotal=findViewById(R.id.finalizarTotal);
        finalizarOtros=findViewById(R.id.finalizarOtros);
        finalizarMontoEditText=findViewById(R.id.finalizarMontoExacto);
        overlayLayout = findViewById(R.id.overlay);
        finalizarCompraItemButton = findViewById(R.id.finalizarCompraItemButton);

        // loadData can run before initListeners because the listeners are only needed once the
        // finish button is tapped.
        loadData();
        initListeners();
    }
    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {

                try {
                    // On failure the overlay is hidden and the server message is shown in a
                    // dialog, keeping the screen open for another try.
                    if (responseJsonObject.getBoolean("success") == false) {
                        overlayLayout.setVisibility(View.GONE);
                        ctx.displaySimpleInfoDialog(FinalizarCompraDialog.this, responseJsonObject.getString("message"));
                    } else {
                        Toast.makeText(FinalizarCompraDialog.this, responseJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        // RESULT_OK with an empty intent tells the caller, through
                        // onActivityResult, that the list was finalised; no data is returned.
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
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
                ctx.displaySimpleInfoDialog(FinalizarCompraDialog.this, "Sin Internet");
            }
        });

    }
    void loadData(){

        Intent intent = getIntent();
        // The alias comes from preferences and is empty if unset; the remaining texts come from
        // extras set by the caller.
        finalizarAlias.setText(ctx.preferences.getString("alias", ""));
        finalizarNombreLista.setText(intent.getStringExtra("nombre_lista"));
        finalizarTotal.setText(intent.getStringExtra("nombre_lista"));
        String totalHtml =intent.getStringExtra("html_total");
        String otrosHtml = intent.getStringExtra("html_otros");
        // FROM_HTML_MODE_COMPACT renders the HTML extras as styled text; this overload of fromHtml
        // exists from API 24 on.
        finalizarTotal.setText(Html.fromHtml(totalHtml, Html.FROM_HTML_MODE_COMPACT));
        finalizarOtros.setText(Html.fromHtml(otrosHtml, Html.FROM_HTML_MODE_COMPACT));

// The watcher is attached once, here, so the formatting applies to every later edit of the amount.
setMontoListener();

    }
    public void cancelarFinalizar(View view) {
        finish();
    }

    void setMontoListener() {
        finalizarMontoEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String inputText = s.toString(); //get the input text every time anything in edit text has been changed.
                String formattedText = "";
                String numberText="";

                // Every non-digit is stripped, so separators inserted by an earlier pass of the
                // formatter never reach the parser: input "12a34" yields "1234".
                numberText=inputText.replaceAll("[\\D.]","");
                // Clearing the field empties the tag, so no earlier amount is sent, and leaves the
                // button alpha unchanged.
                if(numberText.isEmpty()){
                    finalizarMontoEditText.setTag("");
                    return;
                }
                finalizarCompraItemButton.setAlpha(1.0f);
                // A digit string beyond the range of long is no amount: the tag is emptied as for
                // a cleared field.
                Long longNumber;
                try {
                    longNumber=Long.parseLong(numberText);
                } catch (NumberFormatException e) {
                    finalizarMontoEditText.setTag("");
                    return;
                }
                formattedText = ctx.numberToStringNoDecimal(longNumber);
                // Reformat without re-triggering this watcher; the raw digits are kept in the tag
                finalizarMontoEditText.removeTextChangedListener(this);
                finalizarMontoEditText.setText(formattedText);
                finalizarMontoEditText.setTag(numberText);
                // The cursor is moved to the end because reformatting changes the text length, and
                // typing should keep appending digits.
                finalizarMontoEditText.setSelection(finalizarMontoEditText.getText().length());
                finalizarMontoEditText.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    public void finalizarButtonDialog(View view){
        // Rejects a missing tag (nothing typed yet), an empty tag (a cleared field or an
        // out-of-range number) and a tag of exactly "0". The request is built only after these
        // checks pass.
        if(finalizarMontoEditText.getTag()==null || finalizarMontoEditText.getTag().toString().equals("0") || finalizarMontoEditText.getTag().toString().length()==0){
            ctx.displaySimpleInfoDialog(this,"Favor completar el monto exacto de la compra");

            return;
        }
        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("lista_id",getIntent().getStringExtra("lista_id"));
            // The raw digit string from the tag is sent, not the formatted text shown in the
            // field.
            dataObject.put("monto_exacto",finalizarMontoEditText.getTag().toString());
            ctx.sendDataJson("api/finalizar_lista", dataObject, successListener, customObjectListeners, 0, "post");
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

}
