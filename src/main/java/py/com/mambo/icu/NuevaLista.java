/*
 * Shows a dialog-style screen (transparent window background) that creates a contact list or edits
 * the one passed as the "lista_model_json" extra. The chosen radio button maps to tipo_lista_id
 * "1", "2" or "3". For the custom type, crearLista first opens AgregarContactoDialogo for a result
 * that supplies the contacts; the other types send an empty contacts array. enviarLista POSTs to
 * api/listas, or PUTs to api/listas/{id} when editing. On success the screen returns RESULT_OK
 * with the name and the server's data, then finishes.
 */
package py.com.mambo.icu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class NuevaLista extends AppCompatActivity {

    EditText nombreLista;
    RadioButton personalizadaRadioButton, personalRadioButton, familiarRadioButton;
    ImageButton aceptarCondicionButton;
    RelativeLayout overlayLayout;
    TextView tituloNevaListaPopup;

    Ctx ctx;
    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nueva_lista);
        personalizadaRadioButton = findViewById(R.id.personalizadaRadioButton);
        personalRadioButton = findViewById(R.id.personalRadioButton);
        familiarRadioButton = findViewById(R.id.familiarRadioButton);
        nombreLista = findViewById(R.id.nombreLista);
        overlayLayout = findViewById(R.id.overlay);
        // The personal type is the default; loadEditarLista may override it when editing.
        personalRadioButton.setChecked(true);
        tituloNevaListaPopup = findViewById(R.id.tituloNevaListaPopup);
        aceptarCondicionButton = findViewById(R.id.aceptarCondicionButton);
        ctx = CtxSingleton.getInstance().ctx;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initListeners();

        // The extra's presence alone switches to edit mode, and the same check later chooses PUT
        // over POST.
        if(getIntent().hasExtra("lista_model_json")) {
            loadEditarLista();
        }
    }

    /**
     * Request code used to recognise the contact picker's result in onActivityResult.
     */
    public static final int CONTACTO_DIALOG = 8293;
    public void crearLista(View view) {
        // Only a zero length is rejected, so a name made only of spaces is accepted.
        if(nombreLista.getText().length() == 0) {
            ctx.displaySimpleInfoDialog(this, "Favor escribir un nombre para la lista");
            return;
        }
        if(personalizadaRadioButton.isChecked()) {
            Intent intent = new Intent(getApplicationContext(), AgregarContactoDialogo.class);
            intent.putExtra("nombreLista", nombreLista.getText().toString());

            if(getIntent().hasExtra("lista_model_json")) {
                // The edited list's JSON is passed on so the contact picker receives it too.
                intent.putExtra("lista_model_json", getIntent().getStringExtra("lista_model_json"));
            }

            startActivityForResult(intent, CONTACTO_DIALOG);
        } else {
            // Non-custom types skip the picker and are sent with no contacts.
            enviarLista(new JSONArray());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONTACTO_DIALOG) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Expects a "contacto_lista" extra holding a JSON array as text. A missing
                    // extra or unparsable text is caught below and only logged, so nothing is
                    // sent.
                    JSONArray contactos = new JSONArray(data.getStringExtra("contacto_lista"));
                    enviarLista(contactos);

                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the dialog stays open and nothing is sent.
                System.out.println("User closed the picker without selecting items.");
            }
        }
    }

    /**
     * Starts from "1" (personal); familiar gives "2" and personalizada "3". This is the inverse of
     * the switch in loadEditarLista.
     */
    String getTipoListaId() {
        String id = "1";
        if(familiarRadioButton.isChecked()) id = "2";
        if(personalizadaRadioButton.isChecked()) id = "3";

        return id;
    }

    void enviarLista(JSONArray contactos) {
        // The type is read at send time, after the contact picker has returned.
        String tipoId = getTipoListaId();

        overlayLayout.setVisibility(View.VISIBLE);
        JSONObject listaJson = new JSONObject();
        try {
            listaJson.put("nombre", nombreLista.getText().toString());
            listaJson.put("tipo_lista_id", tipoId);
            listaJson.put("contactos", contactos);

            if(getIntent().hasExtra("lista_model_json")) {
                // The id for the PUT path comes from the original extra, not from the form.
                JSONObject listaEditJson = new JSONObject(getIntent().getStringExtra("lista_model_json"));
                ctx.sendDataJson("api/listas/" + listaEditJson.getString("id"), listaJson, successListener, customObjectListeners, 0, "put");
            } else {
                ctx.sendDataJson("api/listas", listaJson, successListener, customObjectListeners, 0, "post");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                // The overlay is not hidden on success because the screen finishes straight away.
                try {
                    boolean success = responseJsonObject.getBoolean("success");
                    if(success) {
                        Intent intent = new Intent();
                        // The name is read from the field when the reply arrives.
                        intent.putExtra("nuevo_nombre", nombreLista.getText().toString());
                        // getString returns the "data" value as JSON text, which the caller
                        // receives as a string extra.
                        intent.putExtra("lista_model_json", responseJsonObject.getString("data"));
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    else {
                        overlayLayout.setVisibility(View.GONE);
                        ctx.displaySimpleInfoDialog(NuevaLista.this, responseJsonObject.getString("message"));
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
                ctx.displaySimpleInfoDialog(NuevaLista.this, "Sin Internet");
            }
        });
    }

    /**
     * Finishing without setResult returns RESULT_CANCELED to the caller.
     */
    public void cancelarLista(View view) {
        Toast.makeText(this, "Lista cancelada", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Fills the form from the extra: title, name and type button. A tipo_lista_id other than "1"
     * to "3" leaves the personal default selected, and the accept button switches to the
     * save-changes image.
     */
    void loadEditarLista() {
        try {
            JSONObject listaModelJson = new JSONObject(getIntent().getStringExtra("lista_model_json"));
            tituloNevaListaPopup.setText("Editar lista");
            nombreLista.setText(listaModelJson.getString("nombre"));
             switch(listaModelJson.getString("tipo_lista_id")) {
                 case "1":
                     personalRadioButton.setChecked(true);
                     break;
                 case "2":
                     familiarRadioButton.setChecked(true);
                     break;
                 case "3":
                     personalizadaRadioButton.setChecked(true);
                     break;
             }
             aceptarCondicionButton.setImageResource(R.drawable.boton_guardar_cambios_res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
