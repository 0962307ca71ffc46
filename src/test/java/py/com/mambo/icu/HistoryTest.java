/*
 * Checks the finished-list screen, the monthly history chart and the per-list category chart
 * against the seeded demo backend, after logging in with loginDemo. Each test starts a screen,
 * waits on the main looper until its background load fills the views, then reads them back. slices
 * and legend turn a PieChart and its legend grid into plain values, and legend also asserts that
 * each legend row's swatch has the colour of the slice at the same index, so chart and legend must
 * keep one order. SEEDED_SLICES and SEEDED_LEGEND describe the one finished list the seed data
 * starts with.
 */
package py.com.mambo.icu;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryTest extends AppTestCase {

    /** The slice values of the chart, largest first as the screens sort them. */
    private static float[] slices(PieChart chart) {
        // A pie chart holds a single data set, and its entries are read in index order, so the
        // array keeps the order in which the screen added the slices.
        PieDataSet set = chart.getData().getDataSet();
        float[] out = new float[set.getEntryCount()];
        for (int i = 0; i < out.length; i++) out[i] = set.getEntryForIndex(i).getValue();
        return out;
    }

    /** The legend's rows, name and amount, each checked to be drawn in the colour of its slice. */
    private static List<String> legend(GridView grid, PieChart chart) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh through the adapter with no view to reuse, and row i is paired
        // with colour i of the data set.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View row = grid.getAdapter().getView(i, null, grid);
            // The swatch background is cast to ColorDrawable, so a swatch drawn any other way
            // fails here with a ClassCastException rather than a colour mismatch.
            assertEquals(chart.getData().getDataSet().getColor(i),
                    ((ColorDrawable) row.findViewById(R.id.thumbnailImageView).getBackground()).getColor());
            // Each entry reads as name then amount, for example "Lácteos Gs. 13.000", which is the
            // form of SEEDED_LEGEND.
            out.add(text(row, R.id.nombreDescripcionTextView) + " " + text(row, R.id.duracionTextView));
        }
        return out;
    }

    /**
     * Same order as SEEDED_SLICES, with the Gs. prefix and a dot as the thousands separator.
     */
    private static final List<String> SEEDED_LEGEND = List.of("Frutas y verduras Gs. 21.000", "Lácteos Gs. 13.000", "Almacén Gs. 9.000");

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The seeded finished list bought Frutas y verduras 21.000, Lácteos 13.000 and Almacén 9.000 (Limpieza discarded). */
    private static final float[] SEEDED_SLICES = {21000f, 13000f, 9000f};

    @Test
    public void finishedListsShowEachPriceAndTheTotal() throws Exception {
        // The token is kept because the direct API call below needs it.
        String token = loginDemo();
        // Finish the second seeded list too, so the total sums two lists.
        JSONObject done = api("POST", "api/finalizar_lista",
                new JSONObject().put("lista_id", 2).put("monto_exacto", "38000"), token);
        // The whole reply is the failure message, so a refusal shows what the backend said.
        assertTrue(done.toString(), done.getBoolean("success"));

        ListasFinalizadas screen = start(ListasFinalizadas.class);
        LinearLayout rows = screen.findViewById(R.id.mainListaLayout);
        // Two finished-list rows plus a final row that holds the total.
        waitUntil(() -> rows.getChildCount() == 3);
        Map<String, String> prices = new HashMap<>();
        // Titles and prices go into a map rather than being checked by position, so the test does
        // not depend on the order in which the two lists arrive.
        for (int i = 0; i < 2; i++)
            prices.put(text(rows.getChildAt(i), R.id.listaTitulo), text(rows.getChildAt(i), R.id.precioTotalMain));
        assertEquals(Map.of("Compras del mes", "Gs. 52.000", "Asado del sábado", "Gs. 38.000"), prices);
        // The total is 52.000 + 38.000 = 90.000, where 38.000 is the monto_exacto sent above.
        assertEquals("Gs. 90.000", text(rows.getChildAt(2), R.id.totalPriceLists));
    }

    @Test
    public void historyChartsThisMonthsCategories() throws Exception {
        loginDemo();
        HistoricoConsumo screen = start(HistoricoConsumo.class);
        PieChart chart = screen.findViewById(R.id.historicoChart);
        // Chart data stays null until the month's load has filled it.
        waitUntil(() -> chart.getData() != null);
        assertArrayEquals(SEEDED_SLICES, slices(chart), 0.01f);
        // The first line counts this month's finished lists; the second is the slice sum, 21.000 +
        // 13.000 + 9.000 = 43.000.
        assertEquals("1 listas\nGs. 43.000", chart.getCenterText().toString());
        assertEquals(SEEDED_LEGEND, legend(screen.findViewById(R.id.historicoLegendGridView), chart));
        // The label is looked up from the window's root view and must be the Spanish month name
        // followed by the year.
        assertEquals(monthName(new LocalDate()), text(screen.getWindow().getDecorView(), R.id.historicoNombreMes));
    }

    @Test
    public void historyMonthNavigationStopsAtTheCurrentMonth() throws Exception {
        loginDemo();
        HistoricoConsumo screen = start(HistoricoConsumo.class);
        PieChart chart = screen.findViewById(R.id.historicoChart);
        View prev = screen.findViewById(R.id.prevButton), next = screen.findViewById(R.id.nextButton);
        TextView month = screen.findViewById(R.id.historicoNombreMes);
        LocalDate today = new LocalDate();
        waitUntil(() -> chart.getData() != null);
        // At the current month, moving forward is disabled.
        assertFalse(next.isEnabled());

        View overlay = screen.findViewById(R.id.overlay);
        // The label changes at once on the click, while the overlay only goes GONE when that
        // month's load has ended.
        prev.performClick();
        assertEquals(monthName(today.minusMonths(1)), month.getText().toString());
        waitUntil(() -> overlay.getVisibility() == View.GONE);
        // The seeded data has no finished list last month, so the chart data is cleared to null
        // rather than keeping the current month's slices.
        assertNull(chart.getData());
        assertTrue(next.isEnabled());

        prev.performClick();
        assertEquals(monthName(today.minusMonths(2)), month.getText().toString());
        // Going back stays enabled two months back; no lower limit is reached here.
        assertTrue(prev.isEnabled());
        waitUntil(() -> overlay.getVisibility() == View.GONE);
        next.performClick();
        // Going forward from two months back lands on last month, so forward is still enabled.
        assertTrue(next.isEnabled());
        waitUntil(() -> overlay.getVisibility() == View.GONE);

        // The last step forward returns to the current month; forward is disabled again and the
        // seeded slices are loaded once more.
        next.performClick();
        assertEquals(monthName(today), month.getText().toString());
        assertFalse(next.isEnabled());
        waitUntil(() -> overlay.getVisibility() == View.GONE);
        assertArrayEquals(SEEDED_SLICES, slices(chart), 0.01f);
    }

    @Test
    public void listCategoryChartShowsSlicesAndTitle() throws Exception {
        String token = loginDemo();
        // The list as the backend gives it, with its categories, as a list screen holds it.
        JSONObject lista = api("GET", "api/listas_finalizadas", null, token)
                .getJSONArray("data").getJSONObject(0).getJSONObject("lista_model");
        // The dialog takes the categories as a JSON string extra plus the list name; element 0 of
        // listas_finalizadas is expected to be the seeded list "Compras del mes".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraficoDialog.class)
                .putExtra("categorias_array", lista.getJSONArray("categorias").toString())
                .putExtra("nombre_lista", lista.getString("nombre"));

        GraficoDialog dialog = start(GraficoDialog.class, intent);
        PieChart chart = dialog.findViewById(R.id.chart);
        assertArrayEquals(SEEDED_SLICES, slices(chart), 0.01f);
        // This dialog's centre text starts with "Total" and the slice sum, unlike the history
        // screen's count of lists.
        assertEquals("Total\nGs. 43.000", chart.getCenterText().toString());
        assertEquals(SEEDED_LEGEND, legend(dialog.findViewById(R.id.legendGridView), chart));
        assertEquals("Lista: Compras del mes", ((TextView) dialog.findViewById(R.id.tituloGraficoBarra)).getText().toString());
    }

    private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
            "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

    /**
     * getMonthOfYear is 1-based, so month 3 gives MESES[2], "Marzo", which is followed by a space
     * and the year.
     */
    private static String monthName(LocalDate date) {
        return MESES[date.getMonthOfYear() - 1] + " " + date.getYear();
    }
}
