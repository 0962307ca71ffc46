/*
 * Dialog-style screen for adding a product to a list, or editing one when the launching intent
 * carries an editar extra. The user picks a product through SeleccionarProducto, sets a quantity
 * by typing or with step buttons, and sees an estimated cost computed from the stored unit price.
 * agregarALista then posts the product, quantity and unit to the add or edit endpoint. The chosen
 * product id and unit id are stored as tags on their EditTexts, and precioProducto holds the price
 * that every cost update uses. A successful reply closes the screen, and a failure hides the
 * overlay and shows a message.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class AgregarItem extends AppCompatActivity {
    Ctx ctx;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    RelativeLayout overlayLayout;

    EditText nombreProducto;
    EditText unidadMedidaProducto;
    EditText cantidadProducto;
    TextView costoAproximadoProductoTextView;
    TextView agregarProductoCantidadTitulo;
    TextView tituloAgregarItemPopup;

    /**
     * Request code matched against results coming back from SeleccionarProducto.
     */
    private int SELECCIONAR_PRODUCTO = 2489;
    /**
     * Unit price of the current product; it stays 0 until a product is chosen or edit data is
     * loaded, so the estimate is 0 until then.
     */
    Long precioProducto = 0L;
    /**
     * Amount added or subtracted by each press of a quantity button.
     */
    int tamPaso = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_item);

        ctx = CtxSingleton.getInstance().ctx;
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        overlayLayout = findViewById(R.id.overlay);
        nombreProducto = findViewById(R.id.nombreProducto);
        unidadMedidaProducto = findViewById(R.id.unidadMedidaProducto);
        cantidadProducto = findViewById(R.id.cantidadProducto);
        costoAproximadoProductoTextView = findViewById(R.id.costoAproximadoProductoTextView);
        agregarProductoCantidadTitulo = findViewById(R.id.agregarProductoCantidadTitulo);
        tituloAgregarItemPopup = findViewById(R.id.tituloAgregarItemPopup);

        initListeners();
        // The watcher is attached before loadEditarData, so setting the quantity text there
        // already triggers a cost update.
        initCantidadListener();

        if (getIntent().hasExtra("editar")) {
            loadEditarData();
        }
    }

    void initListeners () {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                try {
                    boolean success = responseJsonObject.getBoolean("success");
                    if (success) {
                        finish();
                    }
                    else {
                        overlayLayout.setVisibility(View.GONE);
                        ctx.displaySimpleInfoDialog(AgregarItem.this, responseJsonObject.getString("message"));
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
                ctx.displaySimpleInfoDialog(AgregarItem.this, "Sin Internet");

            }
        });
    }

    public void seleccionarProducto(View view) {
        Intent intent = new Intent(getApplicationContext(), SeleccionarProducto.class);
        // Passes productos_ids from the launching intent unchanged to the picker.
        intent.putExtra("productos_ids", getIntent().getStringExtra("productos_ids"));
        startActivityForResult(intent, SELECCIONAR_PRODUCTO);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECCIONAR_PRODUCTO) {
            if (resultCode == RESULT_OK) {
                try {
                    // The picked product arrives as a JSON string under producto_json; bad JSON is
                    // logged and may leave the form partly filled.
                    setProductoData(new JSONObject(data.getStringExtra("producto_json")));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CANCELED) {
                System.out.println("User closed the picker without selecting items.");
            }
        }
    }

    /**
     * Fills the name and unit fields, storing their ids as tags that agregarALista reads, and
     * parses precio as a whole number into precioProducto.
     */
    void setProductoData (JSONObject productoJson) throws JSONException {
        nombreProducto.setText(productoJson.getString("nombre"));
        nombreProducto.setTag(productoJson.getString("id"));

        JSONObject unidadMedidaModelObject = productoJson.getJSONObject("unidad_medida_model");
        unidadMedidaProducto.setText(unidadMedidaModelObject.getString("nombre"));
        unidadMedidaProducto.setTag(unidadMedidaModelObject.getString("id"));

        precioProducto = Long.parseLong(productoJson.getString("precio"));

        agregarProductoCantidadTitulo.setText("Cantidad en " + unidadMedidaModelObject.getString("nombre"));

        updateCostoAproximado();
    }

    void updateCostoAproximado () {
        try {
            float cantidadFloat = Float.parseFloat(cantidadProducto.getText().toString());
            // Price times quantity, rounded to the nearest integer. For example, price 12000 and
            // quantity 2.5 give 30000.
            int costoAproximado = Math.round(precioProducto * cantidadFloat);
            String costoAproximadoString = ctx.numberToStringNoDecimal(costoAproximado);
            costoAproximadoProductoTextView.setText(costoAproximadoString);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as an empty or non-numeric quantity, shows Gs. 0 instead.
            costoAproximadoProductoTextView.setText("Gs. 0");
        }
    }

    public void setCantidadProducto (View view) {
        try {
            // The tapped view's tag holds the step direction. For example, tag -1 with quantity 3
            // gives 2.0, and the new value is written back in float form.
            int operador = Integer.parseInt(view.getTag().toString());
            float cantidadFloat = Float.parseFloat(cantidadProducto.getText().toString());
            // Decrement is refused only when the value is exactly 0.
            if (cantidadFloat == 0 && operador == -1) {
                return;
            }

            cantidadFloat += (operador * tamPaso);
            String cantidad = cantidadFloat + "";
            cantidadProducto.setText(cantidad);
            updateCostoAproximado();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initCantidadListener () {
        // Recomputes the estimate after every change to the quantity, including setText calls made
        // from code.
        cantidadProducto.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateCostoAproximado();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    public void agregarALista(View view) {
        // A product must be chosen first; a null id tag on nombreProducto means none has been.
        if (nombreProducto.getTag() == null) {
            ctx.displaySimpleInfoDialog(this, "Favor seleccionar un producto");
            return;
        }

        String cantidadString = cantidadProducto.getText().toString();
        float cantidadFloat = 0;
        try {
            cantidadFloat = Float.parseFloat(cantidadString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Only a positive quantity is sent; 0, or an empty or non-numeric field, shows a message
        // instead.
        if (cantidadFloat > 0) {
            try {
                // The list id comes from lista_model_json in the launching intent.
                JSONObject listaObject = new JSONObject(getIntent().getStringExtra("lista_model_json"));

                JSONObject params = new JSONObject();
                params.put("lista_id", listaObject.getString("id"));
                params.put("producto_id", nombreProducto.getTag().toString());
                params.put("cantidad", cantidadFloat);
                params.put("unidad_medida_id", unidadMedidaProducto.getTag().toString());

                Log.d("PARAMS", params.toString());

                String apiURL = "api/productos_agregar";
                // The editar extra switches to the edit endpoint with the same parameters.
                if (getIntent().hasExtra("editar")) {
                    apiURL = "api/productos_editar";
                }

                ctx.sendDataJson(apiURL, params, successListener, customObjectListeners, 0, "post");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            ctx.displaySimpleInfoDialog(this, "Favor seleccionar una cantidad mayor a 0");
        }
    }

    public void cancelarAgregarItem (View view) {
        finish();
    }

    /**
     * Parses the editar extra as product JSON whose listas_producto_collection holds this list's
     * entry at index 0, which supplies quantity, unit and unit price. The product name field is
     * disabled and dimmed.
     */
    void loadEditarData () {
        tituloAgregarItemPopup.setText("Editar item");
        ImageButton agregarProductoButton = findViewById(R.id.aceptarItemButton);
        agregarProductoButton.setImageResource(R.drawable.guardar_cambios_button_res);

        try {
            JSONObject editarObject = new JSONObject(getIntent().getStringExtra("editar"));

            JSONArray listasProductoCollection = editarObject.getJSONArray("listas_producto_collection");
            JSONObject listasProductoObject = listasProductoCollection.getJSONObject(0);

            nombreProducto.setText(editarObject.getString("nombre"));
            nombreProducto.setTag(editarObject.getString("id"));
            nombreProducto.setEnabled(false);
            nombreProducto.setAlpha(0.5f);

            cantidadProducto.setText(listasProductoObject.getString("cantidad"));

            JSONObject unidadMedidaModelObject = listasProductoObject.getJSONObject("unidad_medida_model");
            unidadMedidaProducto.setText(unidadMedidaModelObject.getString("nombre"));
            unidadMedidaProducto.setTag(unidadMedidaModelObject.getString("id"));

            precioProducto = Long.parseLong(listasProductoObject.getString("precio_unitario"));

            updateCostoAproximado();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
