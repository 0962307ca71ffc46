/*
 * Shows a searchable grid of tutorials fetched from the server each time the screen resumes.
 * onCreate binds the views and builds the search listener and both response listeners before any
 * request is made. onResume then calls getTutoriales, which shows the overlay and sends the
 * request through the shared ctx. The success listener hides the overlay, parses the data array
 * into tutorialesArray and sets a fresh adapter, while the retry listener hides the overlay and
 * reports no connection. Typing in the search view filters tutorialesArray into searchMatchesArray
 * and swaps in a new adapter over the matches.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.Adapters.TutorialesAdapter;
import py.com.mambo.icu.models.Tutorial;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class Tutoriales extends AppCompatActivity {

    Ctx ctx;
    RelativeLayout overlayLayout;
    LinearLayout mainListaLayout;
    SearchView searchView;
    GridView tutorialesGridView;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    /**
     * Full list from the last successful response. It starts empty, so a search typed before the
     * first response filters nothing and yields an empty grid.
     */
    List<Tutorial> tutorialesArray;
    /**
     * Subset of tutorialesArray whose name contains the query, rebuilt from scratch on every text
     * change.
     */
    List<Tutorial> searchMatchesArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutoriales);
        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content), this);
        overlayLayout = findViewById(R.id.overlay);
        mainListaLayout = findViewById(R.id.listaDetalleMainLayout);
        searchView = findViewById(R.id.searchView);
        tutorialesGridView = findViewById(R.id.tutorialesGridView);
        initSearchView();
        // This must run in onCreate, before onResume, so that successListener and
        // customObjectListeners already exist when getTutoriales passes them on.
        initListeners();
        tutorialesArray = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTutoriales();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    void initSearchView() {
        searchView.clearFocus();
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Buscar tutorial</font>"));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Case-insensitive substring match on the name, since both sides are lowercased;
                // for example "cvc" matches a name "Acceso CVC". An empty query matches every
                // item, so clearing the box restores the full list.
                searchMatchesArray = tutorialesArray.stream().filter(s -> s.getName().toLowerCase().contains(newText.toLowerCase())).collect(Collectors.toList());
                TutorialesAdapter adapter = new TutorialesAdapter(Tutoriales.this, searchMatchesArray);
                tutorialesGridView.setAdapter(adapter);
                return false;
            }
        });

    }

    void initListeners() {

        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                // The overlay is hidden first so it disappears whatever the outcome, including the
                // parse errors caught below.
                overlayLayout.setVisibility(View.GONE);
                try {
                    if (responseJsonObject.getBoolean("success")) {
                        ObjectMapper mapper = new ObjectMapper();
                        // Replaces the whole list, so each resume reloads it rather than
                        // appending. Any active search text is not reapplied, so the grid shows
                        // all items again.
                        tutorialesArray = mapper.readValue(
                                responseJsonObject.getJSONArray("data").toString(),
                                new TypeReference<List<Tutorial>>() {
                                }
                        );
                        TutorialesAdapter adapter = new TutorialesAdapter(getApplicationContext(), tutorialesArray);
                        tutorialesGridView.setAdapter(adapter);
                    } else {
                        // A false success flag shows the server's message field in a dialog and
                        // leaves the previous list in place.
                        ctx.displaySimpleInfoDialog(Tutoriales.this, responseJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        // Runs when the request gives up after its retries; without hiding the overlay here it
        // would stay visible.
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(Tutoriales.this, "Sin Internet");
            }
        });
    }

    void getTutoriales() {
        JSONObject jsonObject = new JSONObject();
        overlayLayout.setVisibility(View.VISIBLE);
        // Sends an empty JSON object to the tutorials endpoint with method "get". Results arrive
        // later in successListener, or in customObjectListeners when the retries run out.
        ctx.sendDataJson(
                "api/tutoriales",
                jsonObject,
                successListener,
                customObjectListeners,
                0,
                "get"
        );
    }

    /**
     * The View parameter matches the signature Android requires for onClick handlers declared in
     * layout XML.
     */
    public void goToContacto(View view) {
        startActivity(new Intent(Tutoriales.this, Contacto.class));
    }
}
