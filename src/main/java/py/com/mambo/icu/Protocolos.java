/*
 * Fetches the protocol list from the server and shows it in a sticky-header list, filtering it by
 * drug name as the user types. onCreate finds the views and sets up the search box and the network
 * listeners. onResume calls getProtocolos, which shows the loading overlay and sends a GET whose
 * response arrives in successListener. That listener hides the overlay, then either shows the
 * server's message or replaces protocolosArray with the parsed data and a fresh adapter. The
 * search callback always filters protocolosArray, so it works on whatever the last successful
 * response loaded.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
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

import py.com.mambo.icu.Adapters.ProtocolosAdapter;
import py.com.mambo.icu.models.Protocolo;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class Protocolos extends AppCompatActivity {

    /**
     * Shared context from the singleton, used here for the drawer, the info dialogs and the
     * requests.
     */
    Ctx ctx;
    RelativeLayout overlayLayout;
    SearchView searchView;
    StickyListHeadersListView protocolosListView;

    /**
     * Subset of protocolosArray matching the current search text, rebuilt on every keystroke.
     */
    List<Protocolo> searchMatchesArray;
    /**
     * Full list from the last successful response, and the only source the search filter reads.
     */
    List<Protocolo> protocolosArray;

    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;
    LinearLayout mainListaLayout;

    //region INIT
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocolos);

        ctx = CtxSingleton.getInstance().ctx;
        // Drawer setup is given the activity's root content view.
        ctx.initDrawer(findViewById(android.R.id.content), this);

        overlayLayout=findViewById(R.id.overlay);
        mainListaLayout=findViewById(R.id.listaDetalleMainLayout);
        searchView=findViewById(R.id.searchView);
        protocolosListView=findViewById(R.id.protocolosListView);

        initSearchView();

        initListeners();

        // Starts empty so the search callback has a list to stream before the first response
        // arrives.
        protocolosArray = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to this screen refetches the list and drops any
        // filtered view.
        getProtocolos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    //endregion


    //region INTERFACE

    void initSearchView() {
        searchView.clearFocus();
        // The hint is wrapped in a font tag and passed through Html.fromHtml so it renders white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + "Buscar fármaco" + "</font>"));

        searchView.setOnQueryTextFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                    }
                });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Case-insensitive substring match on the drug name: typing "AMIO" keeps a
                // protocol whose drug is "Amiodarona". Empty text matches every entry, which
                // brings back the full list.
                searchMatchesArray = protocolosArray.stream().filter(protocolo -> protocolo.getDrug().toLowerCase().contains(newText.toLowerCase())).collect(Collectors.toList());

                // A new adapter is built for each change of text rather than updating the existing
                // one.
                ProtocolosAdapter protocolosAdapter = new ProtocolosAdapter(Protocolos.this, searchMatchesArray);

                protocolosListView.setAdapter(protocolosAdapter);

                // Returning false leaves the event unconsumed, so SearchView's default handling
                // still runs.
                return false;
            }
        });

    }

    void initListeners() {
        successListener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {

                // Hidden before parsing, so the overlay clears even when the response cannot be
                // read.
                overlayLayout.setVisibility(View.GONE);

                try {

                    // getBoolean throws JSONException if "success" is missing; it is caught below
                    // and the shown list stays as it was.
                    boolean success=responseJsonObject.getBoolean("success");

                    if(!success) {
                        ctx.displaySimpleInfoDialog(Protocolos.this, responseJsonObject.getString("message"));
                        return;
                    }

                    ObjectMapper om = new ObjectMapper();
                    // Jackson maps the "data" array into Protocolo objects; this replaces the list
                    // that later searches filter.
                    protocolosArray = om.readValue(responseJsonObject.getJSONArray("data").toString(), new TypeReference<List<Protocolo>>() {});

                    ProtocolosAdapter protocolosAdapter = new ProtocolosAdapter(getApplicationContext(), protocolosArray);

                    protocolosListView.setAdapter(protocolosAdapter);

                } catch (JSONException e) {
                    // On either parse failure only a stack trace is printed, and the previous list
                    // stays in place.
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }

            }
        };

        customObjectListeners=new CustomObjectListeners();
        // Once the request has used up its retries, the overlay is hidden and "Sin Internet" is
        // shown; nothing here retries again.
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(Protocolos.this,"Sin Internet");
            }
        });
    }

    //endregion


    void getProtocolos(){

        JSONObject postData=new JSONObject();

        // Shown before sending, and hidden again by the success listener or by the retry-limit
        // callback.
        overlayLayout.setVisibility(View.VISIBLE);

        // GET to "api/protocolos" with an empty JSON body; the result goes to successListener.
        ctx.sendDataJson("api/protocolos", postData, successListener, customObjectListeners, 0, "get");
    }



}
