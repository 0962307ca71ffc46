/*
 * Lets the user build a list of phone numbers by picking contacts, showing each one as a removable
 * row, and hands the numbers back to the caller. The JSON array contactosArray and the rows in
 * contactosLinearLayout are kept in step: agregarLista adds to both, the delete listener removes
 * from both, and each then calls actualizarLista to update the save button and recolour the rows.
 * When the launching intent carries lista_model_json, onCreate sets up network listeners and
 * preloads the existing members, and saving posts the numbers to the server. Otherwise saving
 * finishes at once with the array as the contacto_lista extra.
 */
package py.com.mambo.icu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class AgregarContactoDialogo extends AppCompatActivity {
    Ctx ctx;
    /**
     * Request code that onActivityResult matches against results coming back from SelectContacts.
     */
    public static final int SELECCIONAR_CONTACTO = 8294;
    LinearLayout contactosLinearLayout;

    View.OnClickListener eliminarListener;

    ImageButton guardarContactosButton;

    /**
     * Phone numbers as JSON strings, in the order their rows were added; its toString() form is
     * what gets returned or sent.
     */
    JSONArray contactosArray;
    RelativeLayout overlayLayout;

    /**
     * Built only in edit mode, by initListeners; it receives the reply to the contacts update
     * request.
     */
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_contacto_dialogo);

        ctx = CtxSingleton.getInstance().ctx;
        contactosLinearLayout = findViewById(R.id.contactosLinearLayout);
        guardarContactosButton = findViewById(R.id.guardarContactosButton);
        // Stays disabled until actualizarLista sees at least one number.
        guardarContactosButton.setEnabled(false);

        overlayLayout = findViewById(R.id.overlay);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        contactosArray = new JSONArray();

        TextView tituloLista = findViewById(R.id.tituloLista);
        tituloLista.setText(getIntent().getStringExtra("nombreLista"));
        // Must run before loadContactos, because agregarLista attaches eliminarListener to every
        // row it builds.
        initEliminarListener();

        if (getIntent().hasExtra("lista_model_json")) {
            initListeners();
            loadContactos();
        }
    }

    public void agregarContacto (View view) {
        Intent intent = new Intent(this, SelectContacts.class);
        startActivityForResult(intent, SELECCIONAR_CONTACTO);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECCIONAR_CONTACTO) {
            if (resultCode == RESULT_OK) {
                String contactoNombre = data.getStringExtra("contacto_nombre");
                String contactoNumero = data.getStringExtra("contacto_numero");
                Log.e("numero", contactoNumero);

                // An empty number string means the picked contact has no mobile number, so a toast
                // is shown instead of adding a row.
                if (!contactoNumero.equals("")) {
                    agregarLista(contactoNombre, contactoNumero);
                }
                else {
                    Toast.makeText(this, "El contacto seleccionado no tiene número de celular", Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("agregar", "User closed the picker without selecting items.");
            }
        }
    }

    /**
     * Appends the number to contactosArray and inflates one row. The name view carries the number
     * as its tag so the delete listener can find the array entry, and the delete button carries
     * its own row as its tag so the listener knows which view to remove.
     */
    void agregarLista (String nombre, String numero) {
        contactosArray.put(numero);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false gives the row the container's layout params; the row
        // is added explicitly just below.
        View linearLayout = inflater.inflate(R.layout.contacto_item, contactosLinearLayout, false);
        TextView contactoItemNombreTextView = linearLayout.findViewById(R.id.contactoItemNombreTextView);
        contactoItemNombreTextView.setText(nombre);
        contactoItemNombreTextView.setTag(numero);
        contactosLinearLayout.addView(linearLayout);

        ImageButton eliminarContactoButton = linearLayout.findViewById(R.id.eliminarContactoButton);
        eliminarContactoButton.setTag(linearLayout);
        eliminarContactoButton.setOnClickListener(eliminarListener);

        actualizarLista();
    }

    /**
     * In edit mode the overlay is shown while actualizarContactos posts, and the result and finish
     * come later from successListener once the server replies.
     */
    public void guardarListaContactos (View view) {
        Intent data = new Intent();
        data.putExtra("contacto_lista", contactosArray.toString());

        if (getIntent().hasExtra("lista_model_json")) {
            overlayLayout.setVisibility(View.VISIBLE);
            actualizarContactos();
            data.putExtra("editar", true);
        }
        else {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    void actualizarLista () {
        if (contactosArray.length() > 0) {
            guardarContactosButton.setImageResource(R.drawable.guardar_contactos_button_activo);
            guardarContactosButton.setEnabled(true);
        }
        else {
            guardarContactosButton.setImageResource(R.drawable.guardar_contactos_button_inactivo);
            guardarContactosButton.setEnabled(false);
        }

        // Rows are recoloured by position after every add or delete so the alternation stays
        // correct. For example, with three rows, indices 0 and 2 are grey and index 1 is orange.
        for (int i = 0; i < contactosLinearLayout.getChildCount(); i++) {
            boolean pintar = true;
            if (i % 2 == 0) {
                pintar = false;
            }

            pintarItem(contactosLinearLayout.getChildAt(i), pintar);
        }
    }

    void initEliminarListener () {
        eliminarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View linearLayout = (View) v.getTag();

                TextView contactoItemNombreTextView = linearLayout.findViewById(R.id.contactoItemNombreTextView);
                // The phone number stored by agregarLista.
                String numeroContacto = contactoItemNombreTextView.getTag().toString();

                // Removes only the first array entry equal to this row's number, so if the same
                // number was added twice, one entry remains for the other row.
                for(int i = 0; i < contactosArray.length(); i++) {
                    try {
                        if (contactosArray.get(i).toString().equals(numeroContacto)) {
                            contactosArray.remove(i);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                contactosLinearLayout.removeView(linearLayout);

                actualizarLista();
            }
        };
    }

    /**
     * Applies one colour to a row's icon, name and delete button; resaltado picks orange over
     * grey.
     */
    void pintarItem (View linearLayout, boolean resaltado) {
        int color = Color.parseColor("#6d6b60");
        if (resaltado) {
            color = Color.parseColor("#f0582d");
        }

        ImageView contactoUserIcon = linearLayout.findViewById(R.id.contactoUserIcon);
        contactoUserIcon.setColorFilter(color);

        TextView contactoItemNombreTextView = linearLayout.findViewById(R.id.contactoItemNombreTextView);
        contactoItemNombreTextView.setTextColor(color);

        ImageButton eliminarContactoButton = linearLayout.findViewById(R.id.eliminarContactoButton);
        eliminarContactoButton.setColorFilter(color);
    }

    public void cancelarPersonalizada (View view) {
        finish();
    }

    /**
     * Adds a row for each member of the list in lista_model_json except the signed-in user,
     * matched by usuario_id from preferences. Each number is looked up in the device contacts.
     * Members with no contact name, or whose name was already added, are skipped, so two numbers
     * under one contact name give one row.
     */
    void loadContactos () {
        try {
            String listaJson = getIntent().getStringExtra("lista_model_json");
            JSONObject listaObject = new JSONObject(listaJson);
            JSONArray usuariosArray = listaObject.getJSONArray("usuarios_lista_personalizada_collection");
            List<String> contactosAgregados = new ArrayList<>();

            for (int i = 0; i < usuariosArray.length(); i++) {
                JSONObject usuarioObject = usuariosArray.getJSONObject(i);
                contactosAgregados.add(usuarioObject.getString("celular"));
            }

            List<String> nombresAgregados = new ArrayList<>();
            for (int i = 0; i < usuariosArray.length(); i++) {
                JSONObject usuarioObject = usuariosArray.getJSONObject(i);

                if (!usuarioObject.getString("id").equals(ctx.preferences.getString("usuario_id", ""))) {
                    String nombre = getContactName(usuarioObject.getString("celular"), this);

                    if (!nombresAgregados.contains(nombre) && !nombre.equals("")) {
                        nombresAgregados.add(nombre);
                        Log.d("CONTACTO", "Nombre: " + nombre + " - Número: " + usuarioObject.getString("celular"));
                        agregarLista(nombre, usuarioObject.getString("celular"));
                    }
                }
            }
        }
        catch (JSONException e) {
            // A missing or malformed field stops loading partway; rows already added stay.
            e.printStackTrace();
        }
    }

    /**
     * Queries the contacts provider's phone lookup for the number and returns the first match's
     * display name. It returns an empty string when nothing matches or the cursor is null, and
     * loadContactos treats that empty string as unknown.
     */
    public String getContactName(final String phoneNumber, Context context)
    {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName="";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * On success, returns the server's updated list JSON together with the current numbers. On a
     * reported failure, hides the overlay and shows the server's message.
     */
    void initListeners () {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                try {
                    boolean success = responseJsonObject.getBoolean("success");
                    if (success) {
                        Toast.makeText(AgregarContactoDialogo.this, responseJsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                        Intent data = new Intent();
                        data.putExtra("lista_model_json", responseJsonObject.getString("data"));
                        data.putExtra("contacto_lista", contactosArray.toString());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                    else {
                        overlayLayout.setVisibility(View.GONE);
                        ctx.displaySimpleInfoDialog(AgregarContactoDialogo.this, responseJsonObject.getString("message"));
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(AgregarContactoDialogo.this, "Sin Internet");
            }
        });
    }

    /**
     * Sends the list id from the launching intent together with the whole current number array to
     * the update endpoint. The reply reaches successListener, or the retry-limit callback if the
     * request gives up.
     */
    void actualizarContactos () {
        try {
            JSONObject listaObject = new JSONObject(getIntent().getStringExtra("lista_model_json"));
            JSONObject params = new JSONObject();
            params.put("lista_id", listaObject.getString("id"));
            params.put("contactos", contactosArray);

            ctx.sendDataJson("api/listas_actualizar_contactos", params, successListener, customObjectListeners, 0, "post");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
