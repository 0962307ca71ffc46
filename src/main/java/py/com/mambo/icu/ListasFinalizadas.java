/*
 * Lists the user's finished shopping lists, fetched from api/listas_finalizadas each time the
 * screen resumes. Each list becomes a row with an icon, name, closed total and finish date, in
 * alternating colors, and a summary row with the sum of all totals comes last. precioTotalListas
 * is zeroed by loadLista and added to by setPrecioLista as each row is built. Tapping a row opens
 * Tutoriales with that list's JSON. If the request runs out of retries, a dialog offers to send it
 * again.
 */
package py.com.mambo.icu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class ListasFinalizadas extends AppCompatActivity {
    Ctx ctx;
    LinearLayout mainListaLayout;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    RelativeLayout overlayLayout;
    /**
     * Sum of the closed totals of the rows built so far; it is only correct after loadLista has
     * processed every item.
     */
    int precioTotalListas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listas_finalizadas);
        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content), this);

        overlayLayout = findViewById(R.id.overlay);
        mainListaLayout = findViewById(R.id.mainListaLayout);
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the list when the user returns from Tutoriales or another
        // screen.
        initLista();
    }

    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                overlayLayout.setVisibility(View.GONE);
                try {
                    if (!responseJsonObject.getBoolean("success")) {
                        ctx.displaySimpleInfoDialog(ListasFinalizadas.this, responseJsonObject.getString("message"));
                        return;
                    }
                    loadLista(responseJsonObject.getJSONArray("data"));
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
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked view's tag must hold the dialog; after dismissing it, the
                        // same request is sent again.
                        Dialog infoDialog = (Dialog) v.getTag();
                        infoDialog.dismiss();
                        initLista();
                    }
                };

                ctx.displayActionDialog(ListasFinalizadas.this, "Sin Internet", "Ok", onClickListener);
            }
        });
    }

    void initLista() {
        overlayLayout.setVisibility(View.VISIBLE);
        ctx.sendDataJson("api/listas_finalizadas", new JSONObject(), successListener, customObjectListeners, 0, "get");
    }

    void loadLista(JSONArray listas) {
        // Clearing first keeps rows from being duplicated when the list is reloaded on every
        // resume.
        mainListaLayout.removeAllViews();
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        precioTotalListas = 0;
        for (int i = 0; i < listas.length(); i++) {
            try {
                final JSONObject listaJson = listas.getJSONObject(i);
                // A malformed item is skipped and adds nothing to the total, while the remaining
                // items are still shown.
                loadItem(mInflater, listaJson, i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The summary row is added last, after every item's price has been added to
        // precioTotalListas.
        loadTotal(mInflater);
    }

    void loadItem(LayoutInflater mInflater, final JSONObject listaJson, int position) throws JSONException {
        View v = mInflater.inflate(R.layout.lista_item, mainListaLayout, false);
        JSONObject listaModel = listaJson.getJSONObject("lista_model");

        TextView listaTitulo = v.findViewById(R.id.listaTitulo);
        listaTitulo.setText(listaModel.getString("nombre"));
        // The row's tag holds the list id.
        v.setTag(listaModel.getString("id"));

        ImageView listaIcon = setIconEstado(v, listaModel);
        TextView precioTotal = setPrecioLista(v, listaModel);
        setUltimaActualizacionLista(v, listaModel);
        paintView(listaTitulo, listaIcon, precioTotal, position);
        mainListaLayout.addView(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dims the tapped row as feedback; the next onResume rebuilds all rows at full
                // opacity.
                v.setAlpha(0.5f);
                Intent tutoriales = new Intent(getApplicationContext(), Tutoriales.class);
                // The whole item JSON, including lista_model, is passed as a string, along with a
                // flag marking the list as finished.
                tutoriales.putExtra("lista_json", listaJson.toString());
                tutoriales.putExtra("finalizado", true);
                startActivity(tutoriales);
            }
        });
    }

    ImageView setIconEstado(View v, JSONObject listaModel) throws JSONException {
        ImageView listaIcon = v.findViewById(R.id.listaIcon);
        String mDrawableName = "lista_icono_" + listaModel.getString("tipo_lista_id");
        // The drawable is chosen by list type. For example, tipo_lista_id 2 looks up
        // lista_icono_2.
        int resID = Ctx.getResId(mDrawableName, R.drawable.class);
        listaIcon.setImageResource(resID);
        return listaIcon;
    }

    TextView setPrecioLista(View v, JSONObject listaModel) throws JSONException {
        TextView precioTotal = v.findViewById(R.id.precioTotalMain);
        // A JSON null is read back as the string "null". Lists without a closed summary keep the
        // layout's default price text and add nothing to the overall total.
        if (!listaModel.getString("lista_cerrada_resumen_model").equals("null")) {
            JSONObject listaCerradaResumenModel = listaModel.getJSONObject("lista_cerrada_resumen_model");
            int precioTotalInt = Integer.parseInt(listaCerradaResumenModel.getString("precio_total"));
            precioTotalListas += precioTotalInt;
            precioTotal.setText(ctx.numberToStringNoDecimal(precioTotalInt));
        }
        return precioTotal;
    }

    void setUltimaActualizacionLista(View v, JSONObject listaModel) throws JSONException {
        TextView ultimaActualizacionMain = v.findViewById(R.id.ultimaActualizacionMain);
        String fechaUpdated = listaModel.getString("updated_at");
        // The server timestamp is parsed with one ctx formatter and shown again in a
        // human-readable format.
        DateTime updatedAt = ctx.jodaDateTimeFormatter.parseDateTime(fechaUpdated);
        ultimaActualizacionMain.setText("Compra finalizada el: " + ctx.jodaHumanDateTimeFormatter.print(updatedAt));
    }

    // Alternates the item color between even and odd positions
    void paintView(TextView listaTitulo, ImageView listaIcon, TextView precioTotal, int i) {
        int color = Color.parseColor("#652f8e");
        // Even positions (0, 2, …) are orange and odd positions purple, so neighboring rows always
        // differ.
        if (i % 2 == 0) {
            color = Color.parseColor("#f0582d");
        }
        listaIcon.setColorFilter(color);
        listaTitulo.setTextColor(color);
        precioTotal.setTextColor(color);
    }

    void loadTotal(LayoutInflater mInflater) {
        // Built from precioTotalListas, which by now holds the sum of every row that had a closed
        // total.
        View v = mInflater.inflate(R.layout.list_summary_item, mainListaLayout, false);
        TextView precioTotalListasTextView = v.findViewById(R.id.totalPriceLists);
        precioTotalListasTextView.setText(ctx.numberToStringNoDecimal(precioTotalListas));
        mainListaLayout.addView(v);
    }
}
