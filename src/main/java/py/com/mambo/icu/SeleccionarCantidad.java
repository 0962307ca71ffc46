/*
 * Lets the user pick a quantity from 1 to 50 for a FormacionProducto received as JSON, then opens
 * ConfirmarCarga with the product and that quantity. onCreate decodes the model once, siguiente
 * forwards it together with the picker value, and goBack closes the screen.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONObject;

import py.com.mambo.icu.models.FormacionProducto;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class SeleccionarCantidad extends AppCompatActivity {

    Ctx ctx;
    RelativeLayout overlayLayout;
    SearchView searchView;
    NumberPicker cantidadPicker;
    ImageButton nextButton;

    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;
    LinearLayout mainListaLayout;

    /**
     * Decoded from the "set_model" extra in onCreate; stays null if decoding fails.
     */
    FormacionProducto setModel;
    //region INIT
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar_cantidad);

        ctx = CtxSingleton.getInstance().ctx;

        overlayLayout=findViewById(R.id.overlay);
        mainListaLayout=findViewById(R.id.listaDetalleMainLayout);
        cantidadPicker=findViewById(R.id.cantidadPicker);
        nextButton=findViewById(R.id.nextButton);

        // The picker's range is 1 to 50 inclusive.
        cantidadPicker.setMinValue(1);
        cantidadPicker.setMaxValue(50);

        try {
            ObjectMapper om = new ObjectMapper();
            // Jackson decodes the extra into FormacionProducto; a JsonProcessingException is only
            // logged.
            setModel = om.readValue(getIntent().getStringExtra("set_model"), new TypeReference<FormacionProducto>() {});
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    //endregion

    public void goBack(View view){
        this.finish();
    }

    public void siguiente(View view){
        Intent intent = new Intent(SeleccionarCantidad.this, ConfirmarCarga.class);
        // The product goes on under the same key as its toString text, and cantidad as an int
        // extra: picking 3 sends 3.
        intent.putExtra("set_model",setModel.toString());
        intent.putExtra("cantidad",cantidadPicker.getValue());

        // This screen is not finished, so pressing back on ConfirmarCarga returns here with the
        // picker value kept.
        startActivity(intent);
    }
}
