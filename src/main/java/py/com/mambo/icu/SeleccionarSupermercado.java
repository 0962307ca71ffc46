/*
 * Lets the user pick one supermarket from a server list and returns it as JSON text in the
 * "supermercado_json" result extra. Supermarkets whose ids arrive in the "supermercados_ids" extra
 * are left out of the list. onCreate parses those ids, then requests "api/supermercados". The
 * success listener passes the "data" array to loadSupermercados, which filters it through
 * checkAddSupermercado, builds a SearchableAdapter and wires search typing and row taps. The
 * overlay covers the screen from the request until either the success callback or the retry-limit
 * callback runs.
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

public class SeleccionarSupermercado extends AppCompatActivity {
    RelativeLayout overlayLayout;
    ListView supermercadosListView;
    SearchView supermercadoSearchView;
    SearchableAdapter mSearchableAdapter;
    JSONArray supermercadosIdsArray;

    Ctx ctx;

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar_supermercado);

        ctx = CtxSingleton.getInstance().ctx;

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overlayLayout = findViewById(R.id.overlay);
        supermercadosListView = findViewById(R.id.supermercadosListView);
        supermercadoSearchView = findViewById(R.id.supermercadoSearchView);

        try {
            // The extra must be JSON array text. Ids are compared as strings later, so both ["7"]
            // and [7] exclude a supermarket whose "id" is 7.
            supermercadosIdsArray = new JSONArray(getIntent().getStringExtra("supermercados_ids"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listeners are built before the request because getSupermercados passes them to
        // sendDataJson.
        initListeners();

        getSupermercados();
    }

    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                // Hiding the overlay first means it also disappears when the server answers with
                // success false.
                overlayLayout.setVisibility(View.GONE);

                try {
                    if (!responseJsonObject.getBoolean("success")) {
                        // On a reported failure only the server's "message" is shown and the list
                        // stays empty.
                        ctx.displaySimpleInfoDialog(SeleccionarSupermercado.this, responseJsonObject.getString("message"));
                        return;
                    }

                    JSONArray dataArray = responseJsonObject.getJSONArray("data");
                    // A missing "data" key or a non-object entry throws JSONException, which is
                    // only printed, so the list stays empty.
                    loadSupermercados(dataArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        // Runs once the request's retry limit is reached. It removes the overlay and shows a
        // no-connection message, while the screen stays open.
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(SeleccionarSupermercado.this, "Sin Internet");
            }
        });
    }

    void getSupermercados(){
        overlayLayout.setVisibility(View.VISIBLE);
        JSONObject inputParams = new JSONObject();
        // Sends an empty parameter object to "api/supermercados" with the "get" method. The answer
        // comes back through successListener, and the retry-limit case through
        // customObjectListeners.
        ctx.sendDataJson("api/supermercados", inputParams, successListener, customObjectListeners, 0, "get");
    }

    /**
     * Builds the list in server order, skipping each entry that checkAddSupermercado rejects. For
     * example, ids 4, 5 and 6 with exclusions ["5"] leave 4 and 6. Every call creates a new
     * adapter and re-registers the search and click listeners.
     */
    void loadSupermercados(JSONArray dataArray) throws JSONException {
        // Fill the supermarket list
        List<JSONObject> supermercadosList = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject supermercadoJson = dataArray.getJSONObject(i);

            if(checkAddSupermercado(supermercadoJson)){
                supermercadosList.add(supermercadoJson);
            }

        }

        // Setup the adapter
        mSearchableAdapter = new SearchableAdapter(SeleccionarSupermercado.this, supermercadosList);
        supermercadosListView.setAdapter(mSearchableAdapter);

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                searchSupermercado(query);

                // Returning false keeps the SearchView's default submit handling; both submitting
                // and every text change filter the list.
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                searchSupermercado(newText);

                return false;
            }
        };

        supermercadoSearchView.setOnQueryTextListener(queryTextListener);

        // Set listener for filtered items
        supermercadosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position indexes the adapter's filtered view, not supermercadosList.
                JSONObject supermercadoJson = (JSONObject)  mSearchableAdapter.getItem(position);

                Intent returnIntent = new Intent();
                // The full supermarket object goes back as text, so the caller gets it from
                // "supermercado_json" on RESULT_OK.
                returnIntent.putExtra("supermercado_json", supermercadoJson.toString());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Delegates to the adapter's Filter, which filters asynchronously, so rows update shortly
     * after each change.
     */
    void searchSupermercado(String searchText){
        // When user changed the Text
        mSearchableAdapter.getFilter().filter(searchText);
    }

    /**
     * Returns false at the first excluded id that equals the supermarket's "id" string, and true
     * otherwise; an empty exclusion array keeps every supermarket. An entry without "id" makes
     * every iteration throw and print, so it is kept.
     */
    boolean checkAddSupermercado(JSONObject supermercadoJson){
        boolean addSupermercado = true;

        for (int i = 0; i < supermercadosIdsArray.length(); i++) {
            String supermercadoId = null;
            try {
                supermercadoId = supermercadosIdsArray.getString(i);

                if(supermercadoJson.getString("id").equals(supermercadoId)){
                    addSupermercado = false;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return addSupermercado;
    }

    /**
     * Takes a View so it can serve as a click handler. It finishes without setting a result, so
     * the caller sees RESULT_CANCELED.
     */
    public void cancelarSeleccionarSupermercado(View view){
        finish();
    }
}
