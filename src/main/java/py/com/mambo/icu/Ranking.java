/*
 * Shows the user's ranked list of supermarkets and lets them vote an entry up or down, replace one
 * or add a new one while fewer than five are ranked. The initial load, votes and supermarket
 * changes each send a request whose response goes through the same successListener; that listener
 * expects the updated ranking in "data" and rebuilds every row through loadRanking and loadItem.
 * Tapping a row stores that supermarket's id in selectedSupermercadoId and opens
 * SeleccionarSupermercado with the ids already ranked. onActivityResult turns the pick into a
 * change request, which sends the old id only when an existing row was tapped. The overlay is
 * shown before each request and hidden by the response or the retry-limit callback.
 */
package py.com.mambo.icu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class Ranking extends AppCompatActivity {

    Ctx ctx;
    RelativeLayout overlayLayout;
    /**
     * Ids of the supermarkets now shown, rebuilt by each loadRanking and passed to the picker as a
     * JSON string.
     */
    JSONArray supermercadosInRankingIdsArray;
    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;
    LinearLayout mainSupermercadosLayout;

    /** For activity results. */
    private int SELECCIONAR_SUPERMERCADO = 8706;

    /**
     * Id of the row tapped before the picker opened; 0 marks the "Agregar supermercado" row, so
     * the change adds a supermarket instead of replacing one.
     */
    int selectedSupermercadoId=0;

    //region INIT
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content), this);

        overlayLayout=findViewById(R.id.overlay);
        mainSupermercadosLayout=findViewById(R.id.mainSupermercadosLayout);

        initListeners();
        initLista();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker started from setRowListener uses this request code.
        if(requestCode==SELECCIONAR_SUPERMERCADO) {
            if (resultCode == Activity.RESULT_OK) {
                try {

                    // The picker returns the chosen supermarket as JSON text; if it cannot be
                    // parsed the outer catch only logs it and no request is sent.
                    JSONObject supermercadoJson=new JSONObject(data.getStringExtra("supermercado_json"));

                    try {

                        JSONObject cambioJson=new JSONObject();

                        cambioJson.put("nuevo_supermercado_id", supermercadoJson.getInt("id"));

                        // Example: tap the row with id 12, then pick id 30, and the body is nuevo
                        // 30 and viejo 12, a replacement. From the add row the id is still 0, so
                        // only nuevo 30 is sent.
                        if(selectedSupermercadoId!=0)
                        cambioJson.put("viejo_supermercado_id", selectedSupermercadoId);

                        overlayLayout.setVisibility(View.VISIBLE);

                        // This response also reaches successListener, so the list is redrawn from
                        // the server's reply.
                        ctx.sendDataJson("api/cambiar_supermercado", cambioJson, successListener, customObjectListeners, 0, "post");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(this, "No se pudo cambiar o agregar el supermercado", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                System.out.println("User closed the picker without selecting items.");
                // Clearing the id keeps a cancelled pick from carrying over into a later change.
                selectedSupermercadoId=0;
            }
        }
    }
    //endregion

    void initListeners() {

        successListener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {

                // Hidden first, so the overlay clears whatever the response holds.
                overlayLayout.setVisibility(View.GONE);

                try {

                    boolean success=responseJsonObject.getBoolean("success");

                    if(!success) {
                        ctx.displaySimpleInfoDialog(Ranking.this, responseJsonObject.getString("message"));
                        return;
                    }

                    // Every request in this class shares this listener, so the load, vote and
                    // change responses must all carry the full ranking in "data".
                    loadRanking(responseJsonObject.getJSONArray("data"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after a successful load or a parse error, but not after a server
                // rejection, which returns early and keeps the selected id.
                selectedSupermercadoId=0;

            }
        };


        customObjectListeners=new CustomObjectListeners();
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);

                View.OnClickListener onClickListener=new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Expects the dialog to be stored as the clicked button's tag; once it is
                        // dismissed, initLista asks for the ranking again.
                        Dialog d=(Dialog)view.getTag();
                        d.dismiss();
                        initLista();
                    }
                };

                ctx.displayActionDialog(Ranking.this,"Sin Internet","Ok",onClickListener);
            }
        });
    }

    void initLista(){
        overlayLayout.setVisibility(View.VISIBLE);
        // GET with an empty body; the response is drawn by successListener.
        ctx.sendDataJson("api/ranking", new JSONObject(), successListener, customObjectListeners, 0, "get");
    }

    void loadRanking(JSONArray rankingArray){
        // Old rows are removed first so a redraw does not stack duplicates.
        mainSupermercadosLayout.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The id list is rebuilt from scratch, and loadItem appends one id per row.
        supermercadosInRankingIdsArray=new JSONArray(new ArrayList());

        for(int a=0;a<rankingArray.length();a++){
            try {
                // A malformed entry is skipped with a stack trace and the rest still load; rank
                // numbers come from the index, so a skipped entry leaves a gap.
                loadItem(inflater, rankingArray, rankingArray.getJSONObject(a), a);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With fewer than five entries an add row is appended; from five entries on it is left
        // out, so the screen offers no sixth.
        if(rankingArray.length()<5){
            View view = inflater.inflate(R.layout.supermercado_list_item, mainSupermercadosLayout, false);
            TextView list_view=view.findViewById(R.id.list_view);
            list_view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            list_view.setText("Agregar supermercado");
            // Tag "0" parses to 0 in setRowListener, which marks the add case.
            view.setTag("0");
            setRowListener(view);
            mainSupermercadosLayout.addView(view);
        }
    }

    void loadItem(LayoutInflater mInflater, JSONArray rankingArray, JSONObject rankingJson, int position) throws JSONException {

        // Each ranking entry nests the supermarket under "supermercado_model".
        JSONObject supermercadoJson=rankingJson.getJSONObject("supermercado_model");

        supermercadosInRankingIdsArray.put(supermercadoJson.getInt("id"));

        View view = mInflater.inflate(R.layout.ranking_item, mainSupermercadosLayout, false);
        // The row's tag is the supermarket id as text, and setRowListener reads it back.
        view.setTag(supermercadoJson.getString("id"));

        ImageButton flechaArriba=view.findViewById(R.id.rankingFlechaArriba);
        ImageButton flechaAbajo=view.findViewById(R.id.rankingFlechaAbajo);
        TextView numero=view.findViewById(R.id.rankingNumero);
        // The rank shown is 1-based, so index 0 displays "1".
        numero.setText((position+1)+"");
        TextView nombre=view.findViewById(R.id.rankingSuperNombre);
        nombre.setText(supermercadoJson.getString("nombre"));

        // Both arrows are reset to full opacity, and the list's ends are dimmed below.
        flechaAbajo.setAlpha(1);
        flechaArriba.setAlpha(1);

        ImageButton enabledFlechaArriba=flechaArriba;
        ImageButton enabledFlechaAbajo=flechaAbajo;

        // The first row cannot move up: its arrow is dimmed and passed as null, so it gets no
        // click listener.
        if(position==0){
            enabledFlechaArriba=null;
            flechaArriba.setAlpha(0.1f);
        }

        // The last row cannot move down; with a single entry both arrows end up disabled.
        if(position>=rankingArray.length()-1) {
            enabledFlechaAbajo=null;
            flechaAbajo.setAlpha(0.1f);
        }

        setFlechasListener(enabledFlechaArriba, enabledFlechaAbajo, supermercadoJson.getString("id") );
        setRowListener(view);
        paintView(numero, nombre, flechaArriba, flechaAbajo, position);
        mainSupermercadosLayout.addView(view);
    }

    void paintView(TextView numero, TextView nombre, ImageButton flechaArriba, ImageButton flechaAbajo, int position){
        // Rows alternate between two colors: indexes 0, 2 and 4 (ranks 1, 3 and 5) take the second
        // color, odd indexes keep the first.
        int color=Color.parseColor("#652f8e");

        if(position%2==0)
            color=Color.parseColor("#f0582d");

        flechaAbajo.setColorFilter(color);
        flechaArriba.setColorFilter(color);
        nombre.setTextColor(color);
        numero.setTextColor(color);
    }

    /**
     * Dims both arrows, then brightens the up arrow when "voto" is "1" and the down arrow for any
     * other value.
     */
    void marcarVoto(ImageButton flechaArriba, ImageButton flechaAbajo, JSONObject votoJson) throws JSONException {
        flechaAbajo.setAlpha(0.1f);
        flechaArriba.setAlpha(0.1f);

        if(votoJson.getString("voto").equals("1"))
            flechaArriba.setAlpha(1.0f);
        else
            flechaAbajo.setAlpha(1.0f);
    }

    void setFlechasListener(ImageButton flechaArriba, ImageButton flechaAbajo, String supermercadoId){

        View.OnClickListener votarListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject postJson=new JSONObject();

                try {
                    postJson.put("supermercado_id", supermercadoId);
                    // The vote value is the clicked arrow's tag, so one listener serves both
                    // arrows and they differ only by that tag.
                    postJson.put("voto", view.getTag().toString());
                    overlayLayout.setVisibility(View.VISIBLE);
                    ctx.sendDataJson("api/supermercado_votar", postJson, successListener, customObjectListeners, 0, "post");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        // A null arrow is a disabled end of the list and gets no listener.
        if(flechaAbajo!=null)
            flechaAbajo.setOnClickListener(votarListener);
        if(flechaArriba!=null)
            flechaArriba.setOnClickListener(votarListener);
    }

    void setRowListener(View view){
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ranking rows give their supermarket id, and the add row gives 0.
                selectedSupermercadoId=Integer.parseInt(v.getTag().toString());

                Intent intent=new Intent(getApplicationContext(), SeleccionarSupermercado.class);
                // The ids already ranked go to the picker as a JSON array string.
                intent.putExtra("supermercados_ids", supermercadosInRankingIdsArray.toString());
                startActivityForResult(intent, SELECCIONAR_SUPERMERCADO);
            }
        });
    }


}
