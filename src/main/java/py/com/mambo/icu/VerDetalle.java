/*
 * Displays a grid of product records handed over by the starting screen as a JSON string in the
 * "registros_productos_array" extra. onCreate parses that string with Jackson into
 * RegistroProducto objects and binds them through SETsAdapter. No network call is made here. If
 * parsing fails, the stack trace is printed and the grid is left without an adapter.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import org.json.JSONObject;

import py.com.mambo.icu.Adapters.SETsAdapter;
import py.com.mambo.icu.models.RegistroProducto;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class VerDetalle extends AppCompatActivity {
    Ctx ctx;
    RelativeLayout overlayLayout;
    LinearLayout mainListaLayout;
    GridView setsGridView;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    List<RegistroProducto> registrosProductoArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_detalle);
        ctx = CtxSingleton.getInstance().ctx;
        overlayLayout = findViewById(R.id.overlay);
        mainListaLayout = findViewById(R.id.listaDetalleMainLayout);
        setsGridView = findViewById(R.id.setsGridView);
        try {
            ObjectMapper mapper = new ObjectMapper();
            // The extra must be a JSON array whose elements map onto RegistroProducto. The
            // anonymous TypeReference keeps the List element type, which type erasure would
            // otherwise lose.
            registrosProductoArray = mapper.readValue(
                    getIntent().getStringExtra("registros_productos_array"),
                    new TypeReference<List<RegistroProducto>>() {}
            );
            // Logs the parsed count for debugging; a three-element array logs "3".
            Log.d("TOTAL REGISTROS", registrosProductoArray.size() + "");
            SETsAdapter setsAdapter = new SETsAdapter(VerDetalle.this, registrosProductoArray);
            setsGridView.setAdapter(setsAdapter);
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

    /**
     * Closes this screen and returns to the previous one in the back stack.
     */
    public void goBack(View view) {
        finish();
    }
}
