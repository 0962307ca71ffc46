/*
 * Shows how much was spent per product category in one month, as a pie chart with a legend grid,
 * and lets the user step between months. onCreate sets up colors and listeners and then calls
 * getData, which resets the month's totals and sends a GET to api/historico/<date> with
 * successListener. When the response has categories, initData runs loadCategorias for each one to
 * fill categoriasSum and sumaTotal, then builds the chart data, chart styling and grid from them.
 * monthModifier shifts globalDateTime, enables or disables the next button, and calls getData
 * again.
 */
package py.com.mambo.icu;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;
import py.com.mambo.icu.ui.CustomGridAdapter;

public class HistoricoConsumo extends AppCompatActivity {
    Ctx ctx;
    LocalDate globalDateTime;
    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;
    PieChart chart;
    JSONArray categoriasArray;
    RelativeLayout overlayLayout;
    EditText historicoNombreMes;
    List<Map<String, String>> categoriasSum;
    /**
     * Running total over every category of the month; getData zeroes it, and each loadCategorias
     * call adds to it.
     */
    Long sumaTotal;
    /**
     * Holds the response's cant_tachado value as text, shown as the list count in the chart
     * center; it must be set before initData builds the center text.
     */
    String cantMes;
    /**
     * Palette for the slices, which take colors in the order of this list.
     */
    ArrayList<Integer> colors;
    GridView historicoLegendGridView;
    ImageButton nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_consumo);
        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content), this);

        chart = findViewById(R.id.historicoChart);
        overlayLayout = findViewById(R.id.overlay);
        historicoNombreMes = findViewById(R.id.historicoNombreMes);
        historicoLegendGridView = findViewById(R.id.historicoLegendGridView);
        nextButton = findViewById(R.id.nextButton);
        // The first month shown is the current one, so starting disabled matches the rule in
        // monthModifier.
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);


        // Joda needs this setup before the LocalDate below and the formatting in getData are used.
        JodaTimeAndroid.init(this);

        initColors();
        initListeners();
        globalDateTime = new LocalDate();
        chart.setNoDataText("La lista no posee productos comprados");
        getData();
    }

    void initColors() {
        colors = new ArrayList<>();
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
    }

    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                overlayLayout.setVisibility(View.GONE);
                try {
                    // On a failed response only the server message is shown, and the chart keeps
                    // whatever it last drew.
                    if (!responseJsonObject.getBoolean("success")) {
                        ctx.displaySimpleInfoDialog(HistoricoConsumo.this, responseJsonObject.getString("message"));
                        return;
                    }
                    JSONObject jsonObject = responseJsonObject.getJSONObject("data");
                    categoriasArray = jsonObject.getJSONArray("categorias");
                    // An empty month clears the chart and shows a toast; the grid was already
                    // emptied in getData, so nothing from the previous month stays visible.
                    if (categoriasArray.length() == 0) {
                        cantMes = "0";
                        chart.clear();
                        chart.invalidate();
                        Toast.makeText(HistoricoConsumo.this, "Sin listas en el mes seleccionado", Toast.LENGTH_SHORT).show();
                    } else {
                        // Concatenating with an empty string turns the value into text whatever
                        // its JSON type.
                        cantMes = jsonObject.get("cant_tachado") + "";
                        initData();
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
                ctx.displaySimpleInfoDialog(HistoricoConsumo.this, "Sin Internet");
            }
        });
    }


    /**
     * Resets per-month state before each request, so totals from the previously shown month are
     * not added to the new one.
     */
    void getData() {
        categoriasSum = new ArrayList<>();
        sumaTotal = 0L;
        historicoLegendGridView.setAdapter(null);
        Locale locale = new Locale("es", "ES");
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        String nombreMes = globalDateTime.toString("MMMM yyyy", locale);
        // Capitalizes the first letter of the Spanish month name, so marzo becomes Marzo.
        nombreMes = nombreMes.substring(0, 1).toUpperCase() + nombreMes.substring(1);
        historicoNombreMes.setText(nombreMes);
        // Sends the full date of globalDateTime, not the first of the month, so the day part
        // follows today's day after month shifts.
        String fecha = formatter.print(globalDateTime);
        overlayLayout.setVisibility(View.VISIBLE);
        ctx.sendDataJson("api/historico/" + fecha, new JSONObject(), successListener, customObjectListeners, 0, "get");
    }

    /**
     * The order matters: every category must be summed first, because the center text and the grid
     * both read the finished sumaTotal and categoriasSum.
     */
    void initData() {
        try {
            for (int i = 0; i < categoriasArray.length(); i++) {
                loadCategorias(categoriasArray.getJSONObject(i));
            }
            initChartData();
            initChart();
            initGrid();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Sums the total price of the crossed-out products of a category
    void loadCategorias(JSONObject categoria) throws JSONException {
        Map<String, String> oneElement = new HashMap<>();
        oneElement.put("nombre", categoria.getString("nombre"));
        JSONArray productosArray = categoria.getJSONArray("productos_collection");
        Long sumaCategoria = 0L;
        for (int p = 0; p < productosArray.length(); p++) {
            JSONObject producto = productosArray.getJSONObject(p);
            JSONArray listasProductosArray = producto.getJSONArray("listas_producto_collection");
            for (int lp = 0; lp < listasProductosArray.length(); lp++) {
                JSONObject listaProducto = listasProductosArray.getJSONObject(lp);
                // Only entries in the TACHADO state count. For example, two such entries of 5000
                // and 3000 give the category 8000, and entries in other states add nothing.
                if (listaProducto.getString("estado").equals("TACHADO")) {
                    sumaCategoria += Long.parseLong(listaProducto.getString("precio_total"));
                }
            }
        }
        // Zero-sum categories still go through the total, which is harmless, but they are then
        // dropped so they get neither a slice nor a grid row.
        sumaTotal += sumaCategoria;
        if (sumaCategoria == 0) return;
        oneElement.put("label", ctx.numberToStringNoDecimal(sumaCategoria));
        oneElement.put("valor", "" + sumaCategoria);
        categoriasSum.add(oneElement);
        // Sorting after each insert keeps the list largest-first. For example, values 500 then
        // 1200 end as [1200, 500].
        Collections.sort(categoriasSum, mapComparator);
    }

    void initChart() {
        // Slices are labeled with their share. For example, categories of 1200 and 800 show 60%
        // and 40%.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setExtraOffsets(5, 10, 5, 5);

        chart.setDragDecelerationFrictionCoef(0.95f);

        chart.setCenterText(generateCenterSpannableText());

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(110);

        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);

        chart.setDrawCenterText(true);

        // Starts drawing at the top of the circle, so the largest slice, which comes first, begins
        // there.
        chart.setRotationAngle(270);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        chart.animateY(1400, Easing.EaseInOutQuad);
    }

    void initChartData() {
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        for (int i = 0; i < categoriasSum.size(); i++) {
            Map<String, String> cat = categoriasSum.get(i);
            // Entries follow categoriasSum order and carry no label, so slice i matches grid row i
            // and keeps the same color position.
            entries.add(new PieEntry(Float.parseFloat(cat.get("valor"))));
        }


        PieDataSet dataSet = new PieDataSet(entries, "Categorias");

        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter(chart));
        // The tiny text size makes the percentage labels on the slices practically invisible; the
        // amounts are shown in the grid instead.
        data.setValueTextSize(0.1f);
        data.setValueTextColor(Color.WHITE);

        chart.setData(data);

        // undo all highlights
        chart.highlightValues(null);
        chart.setNoDataText("La lista no posee productos comprados");
        chart.invalidate();
    }

    private SpannableString generateCenterSpannableText() {
        String sumaFormateada = ctx.numberToStringNoDecimal(sumaTotal);
        // For example, cantMes "3" gives "3 listas" on the first line and the formatted month
        // total on the second.
        return new SpannableString(cantMes + " listas\n" + sumaFormateada);
    }

    void initGrid() {
        // The sorted category maps become a JSONArray for the adapter, which also gets the month
        // total.
        CustomGridAdapter customGridAdapter = new CustomGridAdapter(getApplicationContext(), new JSONArray(categoriasSum), sumaTotal);
        historicoLegendGridView.setAdapter(customGridAdapter);
    }

    public void monthModifier(View v) {
        // The clicked view's tag holds the month offset. For example, "-1" goes back one month and
        // "1" goes forward.
        int addMonth = Integer.parseInt(v.getTag().toString());
        globalDateTime = globalDateTime.plusMonths(addMonth);
        LocalDate nextMonth = globalDateTime.plusMonths(1);
        Log.d("NEXTDATE", nextMonth.withDayOfMonth(1)+"");
        // Viewing the current month, the first day of next month is after today, so next is
        // disabled. Viewing the previous month, that day is the first of this month, which is not
        // after today, so next is enabled.
        if (nextMonth.withDayOfMonth(1).isAfter(LocalDate.now())) {
            nextButton.setEnabled(false);
            nextButton.setAlpha(0.5f);
        } else {
            nextButton.setEnabled(true);
            nextButton.setAlpha(1f);
        }
        getData();
    }

    //Comparator to order the category maps by value, from highest to lowest
    public Comparator<Map<String, String>> mapComparator = new Comparator<Map<String, String>>() {
        public int compare(Map<String, String> m1, Map<String, String> m2) {
            // Orders by valor in descending order. Ties return -1 and the method never returns 0.
            if (Integer.parseInt(m1.get("valor")) >= Integer.parseInt(m2.get("valor"))) {
                return -1;
            } else {
                return 1;
            }
        }
    };

}
