/*
 * Fetches the news list from the server on every resume, shows it in a grid and filters it by
 * title as the user types. getNoticias shows the overlay and sends a GET. The reply handler maps
 * the "data" array into noticiasArray with Jackson and installs a new adapter. Each query change
 * filters noticiasArray into searchMatchesArray and replaces the adapter, so noticiasArray is the
 * source every search works from.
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

import androidx.annotation.Nullable;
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

import py.com.mambo.icu.Adapters.NoticiasAdapter;
import py.com.mambo.icu.models.Noticia;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class Noticias extends AppCompatActivity {

    LinearLayout mainListaLayout;
    SearchView searchView;
    GridView noticiasGridView;
    List<Noticia> noticiasArray;
    List<Noticia> searchMatchesArray;
    RelativeLayout overlayLayout;

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    Ctx ctx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticias);
        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content), this);

        overlayLayout = findViewById(R.id.overlay);
        mainListaLayout = findViewById(R.id.listaDetalleMainLayout);
        searchView = findViewById(R.id.searchView);
        noticiasGridView = findViewById(R.id.tutorialesGridView);

        initSearchView();
        initListeners();

        // Starts empty, so typing before the first reply filters an empty list.
        noticiasArray = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume refetches, and the reply shows the full list even if the search box still
        // holds a query.
        getNoticias();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    void initSearchView() {
        searchView.clearFocus();

        // The HTML font tag renders the hint in white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + "Buscar noticia" + "</font>"));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Case-insensitive substring match on the title, so "salud" matches "Jornada de
                // Salud". An empty query matches every title, which restores the full list.
                searchMatchesArray = noticiasArray.stream().filter(n -> n.getTitle().toLowerCase().contains(s.toLowerCase())).collect(Collectors.toList());
                NoticiasAdapter adapter = new NoticiasAdapter(Noticias.this, searchMatchesArray);
                noticiasGridView.setAdapter(adapter);
                return false;
            }
        });
    }

    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                overlayLayout.setVisibility(View.GONE);
                try {
                    boolean success = responseJsonObject.getBoolean("success");
                    if(success) {
                        ObjectMapper objectMapper = new ObjectMapper();

                        // If a record does not fit Noticia, Jackson throws, the error is only
                        // logged, and the previous list and adapter stay.
                        noticiasArray = objectMapper.readValue(responseJsonObject.getJSONArray("data").toString(), new TypeReference<List<Noticia>>(){});

                        // The new adapter shows the whole list, so any filter that was on screen
                        // is dropped.
                        NoticiasAdapter adapter = new NoticiasAdapter(getApplicationContext(), noticiasArray);
                        noticiasGridView.setAdapter(adapter);
                    }
                    else {
                        ctx.displaySimpleInfoDialog(Noticias.this, responseJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                // No retry is offered here. The list is fetched again only on the next resume.
                ctx.displaySimpleInfoDialog(Noticias.this, "Sin Internet");
            }
        });
    }

    void getNoticias() {
        JSONObject jsonObject = new JSONObject();
        overlayLayout.setVisibility(View.VISIBLE);
        ctx.sendDataJson("api/noticias", jsonObject, successListener, customObjectListeners, 0, "get");
    }
}
