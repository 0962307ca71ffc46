/*
 * Lets the user pick one product from a server list and returns it as JSON text in the
 * "producto_json" result extra. Products whose ids arrive in the "productos_ids" extra are left
 * out of the list. onCreate parses those ids, builds the response listeners and then requests the
 * list. The success listener passes the "data" array to loadProductos, which filters it through
 * checkAddProducto, fills the searchable list and wires up the search box and item clicks. The
 * overlay shows while the request runs and is hidden by either the success callback or the
 * retry-limit callback.
 */
package py.com.mambo.icu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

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
import py.com.mambo.icu.ui.SearchableAdapter;

public class SeleccionarProducto extends AppCompatActivity {
    RelativeLayout overlayLayout;
    ListView productosListView;
    SearchView productoSearchView;
    SearchableAdapter mSearchableAdapter;
    JSONArray productosIdsArray;

    Ctx ctx;

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar_producto);

        ctx = CtxSingleton.getInstance().ctx;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overlayLayout = findViewById(R.id.overlay);
        productosListView = findViewById(R.id.productosListView);
        productoSearchView = findViewById(R.id.productoSearchView);

        try {
            // The extra must be JSON array text. Ids are compared as strings in checkAddProducto,
            // so both ["3"] and [3] exclude a product whose "id" is 3.
            productosIdsArray = new JSONArray(getIntent().getStringExtra("productos_ids"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This must run before getProductos, which passes successListener and
        // customObjectListeners to sendDataJson; otherwise both would still be null.
        initListeners();

        getProductos();
    }

    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                // The overlay is hidden before the success check, so it goes away both on success
                // and on a failure the server reports.
                overlayLayout.setVisibility(View.GONE);

                try {
                    if (!responseJsonObject.getBoolean("success")) {
                        ctx.displaySimpleInfoDialog(SeleccionarProducto.this, responseJsonObject.getString("message"));
                        return;
                    }

                    JSONArray dataArray = responseJsonObject.getJSONArray("data");
                    // A missing "data" key or a non-object item throws JSONException, which is
                    // only printed, so the list stays empty.
                    loadProductos(dataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        // Runs once the request's retry limit is reached. It clears the overlay and shows a
        // no-connection message; the activity stays open.
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(SeleccionarProducto.this, "Sin Internet");
            }
        });
    }

    void getProductos(){
        overlayLayout.setVisibility(View.VISIBLE);
        JSONObject inputParams = new JSONObject();
        // Sends an empty parameter object to "api/productos" with the "get" method. The reply goes
        // to successListener, and the retry-limit case goes to customObjectListeners.
        ctx.sendDataJson("api/productos", inputParams, successListener, customObjectListeners, 0, "get");
    }

    /**
     * Keeps the server's order and drops each product that checkAddProducto rejects. For example,
     * data ids 1, 2 and 3 with exclusions ["2"] give the list 1, 3. Each call builds a fresh
     * adapter and replaces the search and click listeners.
     */
    void loadProductos(JSONArray dataArray) throws JSONException {
        // Fill the product list
        List<JSONObject> productosList = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject productoJson = dataArray.getJSONObject(i);

            if (checkAddProducto(productoJson)) {
                productosList.add(productoJson);
            }
        }

        // Setup the adapter
        mSearchableAdapter = new SearchableAdapter(SeleccionarProducto.this, productosList);
        productosListView.setAdapter(mSearchableAdapter);


        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                searchProducto(query);

                // Returning false leaves the SearchView's default submit handling in place; both
                // submit and every text change filter the list.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                searchProducto(newText);

                return false;
            }
        };

        productoSearchView.setOnQueryTextListener(queryTextListener);

        // Set listener for filtered items
        productosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The row is read from the adapter, so after a search narrows the list the tapped
                // position maps to the visible, filtered item.
                JSONObject productoJson = (JSONObject)  mSearchableAdapter.getItem(position);

                Intent returnIntent = new Intent();
                // The whole product object is returned; the calling screen reads it from
                // "producto_json" when the result is RESULT_OK.
                returnIntent.putExtra("producto_json", productoJson.toString());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Filter.filter works asynchronously, so the list refreshes a moment after each keystroke.
     */
    void searchProducto(String searchText){
        // When user changed the Text
        mSearchableAdapter.getFilter().filter(searchText);
    }

    /**
     * Returns false as soon as the product's "id" string equals one of the excluded ids; an empty
     * exclusion array keeps every product. If the product has no "id", every iteration throws and
     * is printed, so the product is kept.
     */
    boolean checkAddProducto(JSONObject productoJson){
        boolean addProducto = true;

        for (int i = 0; i < productosIdsArray.length(); i++) {
            String productoId = null;
            try {
                productoId = productosIdsArray.getString(i);

                if(productoJson.getString("id").equals(productoId)){
                    addProducto = false;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return addProducto;
    }

    /**
     * Takes a View so it can serve as a click handler. It finishes without setResult, so the
     * caller receives RESULT_CANCELED.
     */
    public void cancelarSeleccionarProducto(View view){
        finish();
    }
}
