/*
 * Manages the user's family group. It loads the members from api/grupo_familiar, renders one row
 * per member with a delete button, adds a contact picked in SelectContacts with a POST and removes
 * a member with a DELETE. Load, add and delete all share successListener, which rebuilds every row
 * from the response's data array. The syncing flag stops initLista from firing while a load or add
 * is still running.
 */
package py.com.mambo.icu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class GrupoFamiliar extends AppCompatActivity {

    Ctx ctx;

    RelativeLayout overlayLayout;

    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;

    LinearLayout grupoFamiliarLayout;

    JSONArray contactosArray;

    /**
     * Request code that lets onActivityResult recognise the contact picker's result.
     */
    private int SELECCIONAR_CONTACTO = 8426;

    /**
     * Set while a load or add request is in flight, and cleared by the success or retry-limit
     * callback.
     */
    boolean syncing = false;

    View.OnClickListener eliminarListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grupo_familiar);

        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content), this);

        overlayLayout = findViewById(R.id.overlay);

        grupoFamiliarLayout = findViewById(R.id.grupoFamiliarLayout);

        contactosArray = new JSONArray();

        initListeners();
        initEliminarListener();
    }

    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject responseJsonObject) {
                overlayLayout.setVisibility(View.GONE);

                // Cleared so that the next initLista call, for example on a later resume, can run.
                syncing = false;

                try {
                    if (!responseJsonObject.getBoolean("success")) {
                        ctx.displaySimpleInfoDialog(GrupoFamiliar.this, responseJsonObject.getString("message"));
                        return;
                    }

                    JSONArray usuariosArray = responseJsonObject.getJSONArray("data");

                    // The returned array replaces all rows, whichever request, get, post or
                    // delete, produced the response.
                    loadLista(usuariosArray);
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
                syncing = false;

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's tag is expected to hold the dialog it belongs to; after
                        // dismissing it, the list is requested again.
                        Dialog dialog = (Dialog)v.getTag();

                        dialog.dismiss();

                        initLista();
                    }
                };

                ctx.displayActionDialog(GrupoFamiliar.this, "Sin Internet", "Ok", listener);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        initLista();
    }

    void initLista(){
        // Android delivers onActivityResult before onResume. When enviarFamiliar has already
        // started its POST, the resume-time load is skipped here and the POST response renders the
        // list instead.
        if(syncing){
            Log.e("syncing", "syncing");
            return;
        }

        syncing = true;

        overlayLayout.setVisibility(View.VISIBLE);

        ctx.sendDataJson("api/grupo_familiar", new JSONObject(), successListener, customObjectListeners, 0, "get");
    }

    void loadLista(JSONArray usuariosArray){
        // Clearing first keeps rows from doubling on each response.
        grupoFamiliarLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A malformed entry is logged and skipped, and the remaining entries are still rendered.
        for(int i = 0; i < usuariosArray.length(); i++) {
            try {
                JSONObject usuarioJson = usuariosArray.getJSONObject(i);

                loadItem(inflater, usuarioJson, i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void loadItem(LayoutInflater inflater, final JSONObject usuarioJson, int index) throws JSONException {
        // All three fields are read as strings; if any is missing, a JSONException makes loadLista
        // skip this member.
        agregarLista(usuarioJson.getString("nombre"), usuarioJson.getString("celular"), usuarioJson.getString("id"));
    }

    public void agregarFamiliar(View v){
        Intent intent = new Intent(GrupoFamiliar.this, SelectContacts.class);

        startActivityForResult(intent, SELECCIONAR_CONTACTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's request code is handled, and a cancelled pick is just logged.
        if(requestCode == SELECCIONAR_CONTACTO) {
            if (resultCode == RESULT_OK) {
                String nombre = data.getStringExtra("contacto_nombre");
                String celular = data.getStringExtra("contacto_numero");

                String contacto_id = data.getStringExtra("contacto_id");

                Log.e("nombre", nombre);
                Log.e("numero", celular);

                Log.e("contacto_id", contacto_id);

                enviarFamiliar(nombre, celular, contacto_id);
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("agregar", "User closed the picker without selecting items.");
            }
        }
    }

    void agregarLista(String nombre, String numero, String usuarioId){
        // The number is appended on every row render.
        contactosArray.put(numero);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View itemView = inflater.inflate(R.layout.contacto_item, grupoFamiliarLayout, false);

        TextView tvNombre = itemView.findViewById(R.id.contactoItemNombreTextView);
        tvNombre.setText(nombre);
        // The name view's tag carries the phone number.
        tvNombre.setTag(numero);

        grupoFamiliarLayout.addView(itemView);


        ImageButton botonEliminar = itemView.findViewById(R.id.eliminarContactoButton);

        // The delete button's tag carries the member id, which eliminarListener appends to the
        // DELETE path.
        botonEliminar.setTag(usuarioId);
        botonEliminar.setOnClickListener(eliminarListener);

        // All rows are recoloured after each addition so the stripes stay consistent as the list
        // grows.
        actualizarLista();
    }

    // Alternates item colours: odd rows get the highlight colour
    void actualizarLista(){
        // Example: with rows 0, 1 and 2, only row 1 is painted with the highlight colour.
        for(int i = 0; i < grupoFamiliarLayout.getChildCount(); i++){
            boolean pintar = true;
            if(i % 2 == 0)
                pintar = false;

            pintarItem(grupoFamiliarLayout.getChildAt(i), pintar);
        }
    }

    void pintarItem(View v, boolean pintar){
        // Default colour; pintar swaps it for the highlight colour, and the icon, name and delete
        // button all take the same colour.
        int color = Color.parseColor("#6d6b60");

        if(pintar)
            color = Color.parseColor("#f0582d");

        ((ImageView)v.findViewById(R.id.contactoUserIcon)).setColorFilter(color);
        ((TextView)v.findViewById(R.id.contactoItemNombreTextView)).setTextColor(color);
        ((ImageButton)v.findViewById(R.id.eliminarContactoButton)).setColorFilter(color);
    }

    void enviarFamiliar(String nombre, String celular, String contacto_id){
        // An empty number is rejected with a toast before any request is sent.
        if(celular.equals("")){
            Toast.makeText(this, "El contacto seleccionado no tiene número de celular", Toast.LENGTH_LONG).show();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("nombre", nombre);
            // Every non-digit is stripped, so "(12) 34-56" is sent as "123456".
            jsonObject.put("celular", celular.replaceAll("\\D+",""));
            jsonObject.put("contacto_id", contacto_id);

            // Set before sending so that the initLista call from onResume skips while this POST
            // runs.
            syncing = true;

            overlayLayout.setVisibility(View.VISIBLE);

            // The response goes to the same successListener, which redraws the whole list.
            ctx.sendDataJson("api/grupo_familiar", jsonObject, successListener, customObjectListeners, 0, "post");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void initEliminarListener(){
        eliminarListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike adding, deleting leaves syncing unchanged.
                overlayLayout.setVisibility(View.VISIBLE);

                // The path ends with the member id taken from the clicked button's tag, and an
                // empty body is sent with the "delete" method.
                ctx.sendDataJson("api/grupo_familiar/" + v.getTag(), new JSONObject(), successListener, customObjectListeners, 0, "delete");
            }
        };
    }
}
