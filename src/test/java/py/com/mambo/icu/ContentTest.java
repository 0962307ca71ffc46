/*
 * Drives the tutorials, protocols, news, continuing-education and contact screens against the stub
 * backend, logging in the seeded user first in every test but the no-session contact case. Lists
 * are read by running the main looper until the adapter reaches an expected count, then rows are
 * built through the adapter and clicked. The intent each click starts is captured and passed to
 * start, so each detail screen opens as Android would have launched it. Continuing-education
 * results are checked on screen and also by asking the backend directly with the session token.
 */
package py.com.mambo.icu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import py.com.mambo.icu.Adapters.ProtocolosAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContentTest extends AppTestCase {

    /** The text of a view inside the row the adapter builds for position i. */
    private static String rowText(Adapter adapter, int i, ViewGroup parent, int id) {
        // A null convertView makes the adapter inflate and bind a fresh row for position i, so the
        // text comes from the adapter's binding, not from whatever row the list has on screen. A
        // missing or non-TextView id fails with an exception rather than a wrong value.
        return ((TextView) adapter.getView(i, null, parent).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Throws when the id is absent or is not a TextView, so a layout mismatch shows up as a
        // test error.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next activity started through the application context (the adapters start them so). */
    private static Intent nextStarted() {
        // The adapters start their screens through the application context, so the intent is
        // queued on the application's shadow, not on the activity's. Each call takes the intent
        // off that queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String webData(Activity a) {
        WebView web = a.findViewById(R.id.contentWebView);
        // Reads the HTML from the latest loadDataWithBaseURL call on the screen's web view, which
        // is what the detail assertions inspect.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Passing false sets the text without submitting it, so any filtering comes from the screen
     * reacting to text changes; callers wait for the result instead of reading it right away.
     */
    private static void search(Activity a, String query) {
        ((SearchView) a.findViewById(R.id.searchView)).setQuery(query, false);
    }

    /** Waits until the adapter the getter returns holds count items, and returns it. */
    private <A extends Adapter> A awaitAdapter(Supplier<A> adapter, int count) {
        // The getter runs on every pass, so an adapter that is set late or replaced by a search is
        // still seen. A count that never matches fails once the fifteen-second limit in waitUntil
        // runs out.
        waitUntil(() -> adapter.get() != null && adapter.get().getCount() == count);
        // Calls the getter once more because the lambda cannot hand back the adapter it saw.
        return adapter.get();
    }

    @Test
    public void tutorialsListSearchAndOpen() throws Exception {
        // The content screens ask the backend with the stored session, so the login has to come
        // before the screen starts.
        loginDemo();
        Tutoriales screen = start(Tutoriales.class);
        AdapterView<ListAdapter> grid = screen.findViewById(R.id.tutorialesGridView);
        // The backend is seeded with two tutorials, so a count of 2 means the reply has reached
        // the grid.
        ListAdapter all = awaitAdapter(grid::getAdapter, 2);
        assertEquals("Lavado de manos - Técnica en cinco momentos", rowText(all, 0, grid, R.id.nombreDescripcionTextView));
        assertEquals("03:25", rowText(all, 0, grid, R.id.duracionTextView));

        // A lowercase query with an accent has to narrow the grid to the single matching tutorial.
        search(screen, "posición");
        ListAdapter found = awaitAdapter(grid::getAdapter, 1);
        // Clicking the inflated row runs the click listener the adapter put on it. The next line
        // then finds the intent on the application queue.
        found.getView(0, null, grid).performClick();
        Intent next = nextStarted();
        assertEquals(VerTutorial.class.getName(), next.getComponent().getClassName());

        VerTutorial ver = start(VerTutorial.class, next);
        assertEquals("Cambio de posición - Decúbito prono seguro", text(ver, R.id.tutorialTextView));
        assertEquals("Zx9yW8vU7tS", ver.videoId);
    }

    @Test
    public void protocolsHeadersSearchAndOpen() throws Exception {
        loginDemo();
        Protocolos screen = start(Protocolos.class);
        StickyListHeadersListView list = screen.findViewById(R.id.protocolosListView);
        ProtocolosAdapter all = awaitAdapter(() -> (ProtocolosAdapter) list.getAdapter(), 3);
        assertEquals("Adrenalina", rowText(all, 0, list, R.id.farmacoTextView));
        // getHeaderId returns a long and the char literal widens to its code, so this checks that
        // the header is the name's first letter: position 0, Adrenalina, gives 'A'.
        assertEquals('A', all.getHeaderId(0));
        assertEquals('N', all.getHeaderId(2));
        assertEquals("N", ((TextView) all.getHeaderView(2, null, list).findViewById(R.id.headerTextView)).getText().toString());

        // A lowercase fragment matches the capitalized name Midazolam, so the filter ignores case.
        search(screen, "mida");
        ProtocolosAdapter found = awaitAdapter(() -> (ProtocolosAdapter) list.getAdapter(), 1);
        found.getView(0, null, list).performClick();
        Intent next = nextStarted();
        assertEquals(VerProtocolo.class.getName(), next.getComponent().getClassName());

        VerProtocolo ver = start(VerProtocolo.class, next);
        assertEquals("Midazolam", text(ver, R.id.tituloProtocoloTextView));
        String html = webData(ver);
        // The dose, administration and interaction fields of the chosen protocol all appear in the
        // generated HTML.
        assertTrue(html, html.contains("0,02-0,1 mg/kg/h") && html.contains("Bolo lento o infusión continua; rotular \"sedante\".")
                && html.contains("Potencia el efecto de opioides."));
        // The seeded protocol has no incompatibility: its section is left out, not shown as "null".
        assertFalse(html, html.contains("Incompatibilidad") || html.contains("null"));
    }

    @Test
    public void newsSearchOpenAndPdf() throws Exception {
        loginDemo();
        Noticias screen = start(Noticias.class);
        AdapterView<ListAdapter> grid = screen.findViewById(R.id.tutorialesGridView);
        ListAdapter all = awaitAdapter(grid::getAdapter, 2);
        assertEquals("Nueva guía de sedación", rowText(all, 0, grid, R.id.tituloTextView));
        // The row shows the news date as day/month/year.
        assertEquals("02/05/2024", rowText(all, 0, grid, R.id.fechaTextView));

        search(screen, "jornada");
        ListAdapter found = awaitAdapter(grid::getAdapter, 1);
        found.getView(0, null, grid).performClick();
        Intent next = nextStarted();
        assertEquals(VerNoticia.class.getName(), next.getComponent().getClassName());

        VerNoticia ver = start(VerNoticia.class, next);
        assertEquals("Jornada de formación continua", text(ver, R.id.tituloNoticiaTextView));
        String html = webData(ver);
        assertTrue(html, html.contains("10/06/2024")
                && html.contains("<p class=\"lead\">El próximo mes se realiza la jornada anual de actualización en cuidados intensivos.</p>\n"
                + "<a href=\"https://example.org/x\">Programa</a>"));
        // No attachment: the button is dimmed and only tells so.
        View pdf = ver.findViewById(R.id.verPdfButton);
        // An empty link_pdf leaves the button at half opacity while keeping it clickable.
        assertEquals(0.5f, pdf.getAlpha(), 0.001);
        pdf.performClick();
        assertEquals("No hay archivo adjunto", ShadowToast.getTextOfLatestToast());
        // Without an attachment, the click only shows the toast and starts nothing.
        assertNull(shadowOf(ver).getNextStartedActivity());

        // The same item with an attachment opens it from the server.
        Intent withPdf = new Intent(next).putExtra("noticia_model",
                next.getStringExtra("noticia_model").replace("\"link_pdf\":\"\"", "\"link_pdf\":\"docs/jornada.pdf\""));
        // Rewriting the serialized model in the extra yields the same news item with an
        // attachment. The replace changes nothing unless the extra holds link_pdf exactly as an
        // empty string.
        VerNoticia verPdf = start(VerNoticia.class, withPdf);
        verPdf.findViewById(R.id.verPdfButton).performClick();
        Intent browser = shadowOf(verPdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The relative attachment path is appended to ctx.serverUrl, which already ends in a
        // slash, and opened with ACTION_VIEW.
        assertEquals(ctx.serverUrl + "docs/jornada.pdf", browser.getDataString());
    }

    @Test
    public void searchFiltersIgnoreCaseAndEmptyQueryRestores() throws Exception {
        loginDemo();
        Tutoriales tutoriales = start(Tutoriales.class);
        AdapterView<ListAdapter> tGrid = tutoriales.findViewById(R.id.tutorialesGridView);
        awaitAdapter(tGrid::getAdapter, 2);
        // An uppercase query still matches, so the tutorial filter ignores case as well.
        search(tutoriales, "LAVADO");
        assertEquals("Lavado de manos - Técnica en cinco momentos",
                rowText(awaitAdapter(tGrid::getAdapter, 1), 0, tGrid, R.id.nombreDescripcionTextView));
        // An empty query brings back the full list, and a query with no match leaves an adapter
        // with zero items rather than none.
        search(tutoriales, "");
        awaitAdapter(tGrid::getAdapter, 2);
        search(tutoriales, "sin coincidencias");
        awaitAdapter(tGrid::getAdapter, 0);

        Protocolos protocolos = start(Protocolos.class);
        StickyListHeadersListView list = protocolos.findViewById(R.id.protocolosListView);
        awaitAdapter(() -> (ProtocolosAdapter) list.getAdapter(), 3);
        search(protocolos, "ADRENALINA");
        // The query matches Adrenalina and Noradrenalina, so the filter looks for the text
        // anywhere in the name, not only at its start; the match at index 1 shows the order is
        // kept.
        ProtocolosAdapter two = awaitAdapter(() -> (ProtocolosAdapter) list.getAdapter(), 2);
        assertEquals("Noradrenalina", rowText(two, 1, list, R.id.farmacoTextView));
        search(protocolos, "");
        awaitAdapter(() -> (ProtocolosAdapter) list.getAdapter(), 3);

        Noticias noticias = start(Noticias.class);
        AdapterView<ListAdapter> nGrid = noticias.findViewById(R.id.tutorialesGridView);
        awaitAdapter(nGrid::getAdapter, 2);
        // An uppercase query with an accent matches the lowercase accented word in the news title.
        search(noticias, "GUÍA");
        assertEquals("Nueva guía de sedación", rowText(awaitAdapter(nGrid::getAdapter, 1), 0, nGrid, R.id.tituloTextView));
        search(noticias, "");
        awaitAdapter(nGrid::getAdapter, 2);
    }

    @Test
    public void continuingEducationMonthDetailAndNewRecord() throws Exception {
        String token = loginDemo();
        FormacionContinua screen = start(FormacionContinua.class);
        // This total for the current month shows the month's records have loaded; the period
        // separates thousands.
        waitUntil(() -> text(screen, R.id.totalSumTextView).equals("Gs. 100.000"));

        screen.findViewById(R.id.verDetalleButton).performClick();
        Intent detalle = awaitStarted(screen);
        assertEquals(VerDetalle.class.getName(), detalle.getComponent().getClassName());
        VerDetalle ver = start(VerDetalle.class, detalle);
        AdapterView<ListAdapter> sets = ver.findViewById(R.id.setsGridView);
        // Read without waiting, so the detail screen has its sets once setup finishes: one seeded
        // set, quantity 2, total Gs. 100.000.
        assertEquals(1, sets.getAdapter().getCount());
        assertEquals("SET Básico", rowText(sets.getAdapter(), 0, sets, R.id.setTextView));
        assertEquals("2", rowText(sets.getAdapter(), 0, sets, R.id.resumenCantidadTextView));
        assertEquals("Gs. 100.000", rowText(sets.getAdapter(), 0, sets, R.id.totalTextView));

        screen.findViewById(R.id.registrarSetButton).performClick();
        SeleccionarSET set = start(SeleccionarSET.class, awaitStarted(screen));
        RadioGroup group = set.findViewById(R.id.setsRadioGroup);
        // The seeded products become three radio buttons, filled in once the reply arrives.
        waitUntil(() -> group.getChildCount() == 3);
        View avanzado = group.getChildAt(1);
        assertEquals("SET Avanzado\nAporte Gs Gs. 120.000", ((TextView) avanzado).getText().toString());
        View nextButton = set.findViewById(R.id.nextButton);
        // Next stays disabled until a product is chosen.
        assertFalse(nextButton.isEnabled());
        avanzado.performClick();
        assertTrue(nextButton.isEnabled());
        nextButton.performClick();

        SeleccionarCantidad cantidad = start(SeleccionarCantidad.class, awaitStarted(set));
        ((NumberPicker) cantidad.findViewById(R.id.cantidadPicker)).setValue(3);
        cantidad.findViewById(R.id.nextButton).performClick();

        ConfirmarCarga confirmar = start(ConfirmarCarga.class, awaitStarted(cantidad));
        // The summary carries the product chosen two screens earlier and the quantity from the
        // picker.
        assertEquals("SET Avanzado\ncantidad: 3", text(confirmar, R.id.resumenTextView));
        confirmar.findViewById(R.id.nextButton).performClick();
        Intent back = awaitStarted(confirmar);
        assertEquals(FormacionContinua.class.getName(), back.getComponent().getClassName());

        LocalDate today = new LocalDate();
        // getMonthOfYear is 1-based, matching the month path the backend reads.
        JSONArray registros = api("GET", "api/registros_producto/" + today.getYear() + "/" + today.getMonthOfYear(), null, token)
                .getJSONArray("data");
        // The seeded record comes first and the new one second. Product 2 is the one chosen, with
        // 3 × 120.000 = 360.000 as its stored total.
        assertEquals(2, registros.length());
        JSONObject nuevo = registros.getJSONObject(1);
        assertEquals(2, nuevo.getInt("formacion_producto_id"));
        assertEquals(3, nuevo.getInt("cantidad"));
        assertEquals(360000, nuevo.getInt("precio_total"));
    }

    @Test
    public void continuingEducationDetailOpensEmptyWithoutTheMonth() throws Exception {
        loginDemo();
        // With nothing listening, the month load fails and the screen shows its no-connection
        // dialog.
        ctx.serverUrl = closedServer();
        FormacionContinua screen = start(FormacionContinua.class);
        assertEquals("Sin Internet", awaitDialog());
        screen.findViewById(R.id.verDetalleButton).performClick();
        VerDetalle ver = start(VerDetalle.class, awaitStarted(screen));
        // The detail still opens, with an empty set list, when the month never loaded.
        assertEquals(0, ((AdapterView<?>) ver.findViewById(R.id.setsGridView)).getAdapter().getCount());
    }

    @Test
    public void continuingEducationStepsOnlyBetweenThisAndLastMonth() throws Exception {
        loginDemo();
        FormacionContinua screen = start(FormacionContinua.class);
        View prev = screen.findViewById(R.id.prevButton), next = screen.findViewById(R.id.nextButton);
        waitUntil(() -> text(screen, R.id.totalSumTextView).equals("Gs. 100.000"));
        // Only the current and previous months can be reached: at the current month only prev is
        // enabled, and at the previous month, which has no records and totals Gs. 0, only next is.
        assertTrue(prev.isEnabled());
        assertFalse(next.isEnabled());

        prev.performClick();
        waitUntil(() -> text(screen, R.id.totalSumTextView).equals("Gs. 0"));
        assertFalse(prev.isEnabled());
        assertTrue(next.isEnabled());

        next.performClick();
        waitUntil(() -> text(screen, R.id.totalSumTextView).equals("Gs. 100.000"));
        assertTrue(prev.isEnabled());
        assertFalse(next.isEnabled());
    }

    @Test
    public void contactButtonsDialAndOpenWhatsApp() throws Exception {
        loginDemo();
        Contacto screen = start(Contacto.class);
        View tecLlamar = screen.findViewById(R.id.tecnicoLlamadaButton);
        // A tag on the call button shows the contacts reply has been applied.
        waitUntil(() -> tecLlamar.getTag() != null);
        // View ids are stored as strings so one String[][] can hold the id, the action and the
        // data; they are parsed back at each click.
        String[][] expected = {
                {"" + R.id.tecnicoLlamadaButton, Intent.ACTION_DIAL, "tel:0211234567"},
                {"" + R.id.tecnicoWhatsappButton, Intent.ACTION_VIEW, "https://api.whatsapp.com/send?phone=595981123456"},
                {"" + R.id.clinicoLlamadaButton, Intent.ACTION_DIAL, "tel:0217654321"},
                {"" + R.id.clinicoWhatsappButton, Intent.ACTION_VIEW, "https://api.whatsapp.com/send?phone=595991654321"}};
        for (String[] e : expected) {
            screen.findViewById(Integer.parseInt(e[0])).performClick();
            // These intents start from the activity itself, so they are read from its own shadow.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(e[1], intent.getAction());
            assertEquals(e[2], intent.getDataString());
        }
    }

    @Test
    public void contactWithoutNumbersShowsMessages() throws Exception {
        // No session: the server refuses, the screen says so, and the buttons have no number.
        Contacto screen = start(Contacto.class);
        // Without a session the server refuses the request and the screen shows its
        // expired-session dialog.
        assertEquals("Sesion expiró", awaitDialog());
        screen.findViewById(R.id.clinicoLlamadaButton).performClick();
        assertEquals("No se encontró un número para llamar", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tecnicoWhatsappButton).performClick();
        assertEquals("No se encontró un número para enviar el mensaje", ShadowToast.getTextOfLatestToast());
        // Each button with no number only shows a toast and starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
