/*
 * Shows a pie chart and a legend grid of money spent per category for a list received through
 * intent extras. onCreate runs the steps in a fixed order: build the palette, parse the categories
 * into categoriasSum and sumaTotal, build the chart entries, style the chart, then fill the grid.
 * The chart's centre text and the grid both read sumaTotal, so they must run after initData. Only
 * products marked bought in the list count toward any total.
 */
package py.com.mambo.icu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.ui.CustomGridAdapter;

public class GraficoDialog extends AppCompatActivity {

    PieChart chart;
    /**
     * MPAndroidChart takes slice colours by index modulo the list size, so the palette repeats
     * when there are more categories than colours.
     */
    ArrayList<Integer> colors;

    JSONArray categoriasArray;

    /**
     * One map per category with a non-zero total, holding the keys nombre, label and valor. The
     * list is kept sorted by valor, largest first.
     */
    List<Map<String, String>> categoriasSum;
    /**
     * Grand total across all parsed categories; it is shown in the chart centre and passed to the
     * grid adapter.
     */
    Long sumaTotal = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grafico_dialog);

        // A transparent window background lets the layout appear as a floating dialog over the
        // previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        chart = findViewById(R.id.chart);

        chart.setNoDataText("La lista no posee productos comprados");

        categoriasSum = new ArrayList<Map<String, String>>();

        initColors();
        initData();
        initChartData();
        // The chart data is already set at this point, so the styling calls apply to the populated
        // chart.
        initChart();
        initGrid();
    }

    void initColors(){
        colors = new ArrayList();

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

    void initData(){
        try {
            // The extra must be a JSON array string. If parsing fails, the exception is logged and
            // no category is loaded.
            categoriasArray = new JSONArray(getIntent().getStringExtra("categorias_array"));

            ((TextView)findViewById(R.id.tituloGraficoBarra)).setText("Lista: " + getIntent().getStringExtra("nombre_lista"));

            for(int i = 0; i < categoriasArray.length(); i++) {
                JSONObject categoriasJson = categoriasArray.getJSONObject(i);

                // The try block encloses the whole loop, so a JSONException in one category also
                // skips every category after it.
                loadCategorias(categoriasJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums precio_total over the products whose first listas_producto entry has estado "TACHADO".
     * Example: products priced "1500" (TACHADO) and "700" (any other state) give a total of 1500.
     */
    void loadCategorias(JSONObject categoriasJson) throws JSONException {
        Map<String, String> categoriaSum = new HashMap<String, String>();

        categoriaSum.put("nombre", categoriasJson.getString("nombre"));

        JSONArray productosArray = categoriasJson.getJSONArray("productos_collection");

        Long total = 0L;

        // Only crossed-out (bought) products count towards the category total
        for(int i = 0; i < productosArray.length(); i++) {
            JSONObject productoJson = productosArray.getJSONObject(i);

            JSONArray listasProductoArray = productoJson.getJSONArray("listas_producto_collection");

            // Only the first entry is read; a product with an empty collection throws a
            // JSONException here.
            JSONObject listaProductoJson = listasProductoArray.getJSONObject(0);

            if(listaProductoJson.getString("estado").equals("TACHADO")) {
                total += Long.parseLong(listaProductoJson.getString("precio_total"));
            }
        }

        sumaTotal += total;

        // Categories that total zero add nothing to sumaTotal and get no slice or legend row.
        if(total == 0)
            return;

        categoriaSum.put("label", Ctx.staticNumberToStringNoDecimal(total));
        // valor is stored as a decimal string and parsed back by the comparator and by
        // initChartData.
        categoriaSum.put("valor", total + "");

        categoriasSum.add(categoriaSum);

        // Re-sorting after each insert keeps the list in descending order throughout loading.
        Collections.sort(categoriasSum, mapComparator);
    }

    public Comparator<Map<String, String>> mapComparator = new Comparator<Map<String, String>>() {
        // Sorts largest first and never returns 0, so equal values compare as -1 in both
        // directions. It parses with Integer.parseInt, so a valor beyond the int range throws
        // NumberFormatException.
        public int compare(Map<String, String> m1, Map<String, String> m2) {
            if(Integer.parseInt(m1.get("valor")) >= Integer.parseInt(m2.get("valor")))
                return -1;
            else
                return 1;
        }};

    void initChart(){
        // With percent values on, PercentFormatter labels each slice by its share of the whole
        // rather than by its amount.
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

        // Rotating to 270 degrees starts the first entry, the largest category, at the top of the
        // circle.
        chart.setRotationAngle(270);
        // enable rotation of the chart by touch
        chart.setRotationEnabled(true);
        chart.setHighlightPerTapEnabled(true);

        // Slices grow in over 1400 ms on the Y axis.
        chart.animateY(1400, Easing.EaseInOutQuad);
    }

    void initChartData(){
        ArrayList<PieEntry> pieEntries = new ArrayList<>();

        for(int i = 0; i < categoriasSum.size(); i++){
            Map<String, String> categoriaSum = categoriasSum.get(i);

            // Entries carry no label; entry i corresponds to categoriasSum entry i, so slices
            // follow the descending order.
            pieEntries.add(new PieEntry(Float.parseFloat(categoriaSum.get("valor"))));
        }

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "Categorias");

        pieDataSet.setDrawIcons(false);

        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(5f);

        pieDataSet.setColors(colors);

        PieData pieData = new PieData(pieDataSet);

        pieData.setValueFormatter(new PercentFormatter(chart));
        pieData.setValueTextSize(0.1f);
        pieData.setValueTextColor(Color.WHITE);
        chart.setData(pieData);

        chart.setNoDataText("La lista no posee productos comprados");

        // Passing null clears any highlighted slice.
        chart.highlightValues(null);

        chart.invalidate();
    }

    private SpannableString generateCenterSpannableText() {
        final String label = Ctx.staticNumberToStringNoDecimal(sumaTotal);

        return new SpannableString("Total\n" + label);
    }

    void initGrid(){
        GridView gridView = findViewById(R.id.legendGridView);

        // The adapter receives the sorted category maps converted to a JSONArray, plus the grand
        // total.
        CustomGridAdapter adapter = new CustomGridAdapter(getApplicationContext(), new JSONArray(categoriasSum), sumaTotal);

        gridView.setAdapter(adapter);
    }

    public void cerrarGrafico(View v){
        // Click handler bound from the layout; closing the screen returns to the previous one.
        finish();
    }
}
