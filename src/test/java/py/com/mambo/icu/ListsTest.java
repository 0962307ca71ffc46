/*
 * Drives the list screens against the demo backend with a fresh login before each test: creating
 * and editing lists, picking contacts for a custom list, finishing a purchase, adding and editing
 * items, the product rows and the item popups. Screens that hand work to another activity are
 * chained by hand. The test takes the intent a screen started for a result, starts that activity
 * itself, then feeds the result code and intent back with receiveResult. Backend state is read
 * through held, which PUTs a list's own name and gets the whole list back. producto and cantidad
 * then dig products out of that list's categories.
 */
package py.com.mambo.icu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

import py.com.mambo.icu.ui.ItemPopUp;
import py.com.mambo.icu.ui.ItemPopUpDescartado;
import py.com.mambo.icu.ui.SearchableAdapter;

public class ListsTest extends AppTestCase {

    /**
     * Set by login before every test and used by held and by the direct API calls.
     */
    String token;

    @Before
    public void login() throws Exception {
        token = loginDemo();
    }

    @Test
    public void newPersonalListIsPosted() throws Exception {
        NuevaLista nueva = start(NuevaLista.class);
        ((EditText) nueva.findViewById(R.id.nombreLista)).setText("Super semanal");
        // Accept sends the new list to the backend and finishes with the list as its result.
        nueva.findViewById(R.id.aceptarCondicionButton).performClick();

        // The lista_model_json extra of the result holds the created list, including its backend
        // id.
        JSONObject lista = awaitResult(nueva, "lista_model_json");
        assertEquals("Super semanal", lista.getString("nombre"));
        // With no type button changed, the list is stored with tipo_lista_id "1".
        assertEquals("1", held(lista.getString("id"), "Super semanal").getString("tipo_lista_id"));
    }

    @Test
    public void editedListIsPut() throws Exception {
        // The list is created directly through the API, so the edit screen gets a real id to PUT
        // to.
        JSONObject lista = api("POST", "api/listas", new JSONObject().put("nombre", "Feria").put("tipo_lista_id", "1"), token)
                .getJSONObject("data");
        // Passing lista_model_json puts NuevaLista in edit mode, with the title changed and the
        // name filled in.
        NuevaLista nueva = start(NuevaLista.class, intent(NuevaLista.class).putExtra("lista_model_json", lista.toString()));
        assertEquals("Editar lista", text(nueva, R.id.tituloNevaListaPopup));
        assertEquals("Feria", text(nueva, R.id.nombreLista));

        ((EditText) nueva.findViewById(R.id.nombreLista)).setText("Feria del domingo");
        ((RadioButton) nueva.findViewById(R.id.familiarRadioButton)).setChecked(true);
        nueva.findViewById(R.id.aceptarCondicionButton).performClick();

        assertEquals("Feria del domingo", awaitResult(nueva, "lista_model_json").getString("nombre"));
        // Choosing the familiar button stores the list as tipo_lista_id "2".
        assertEquals("2", held(lista.getString("id"), "Feria del domingo").getString("tipo_lista_id"));
    }

    @Test
    public void customListTakesItsContactsFromTheContactDialog() throws Exception {
        NuevaLista nueva = start(NuevaLista.class);
        ((EditText) nueva.findViewById(R.id.nombreLista)).setText("Asado");
        ((RadioButton) nueva.findViewById(R.id.personalizadaRadioButton)).setChecked(true);
        // With the custom type checked, accept opens the contact dialog for a result instead of
        // finishing.
        nueva.findViewById(R.id.aceptarCondicionButton).performClick();
        // The intent is taken from the shadow, so the dialog can be started by hand with exactly
        // what NuevaLista sent.
        IntentForResult toDialog = shadowOf(nueva).getNextStartedActivityForResult();

        AgregarContactoDialogo dialogo = start(AgregarContactoDialogo.class, toDialog.intent);
        assertEquals("Asado", text(dialogo, R.id.tituloLista));
        // Saving stays disabled until at least one contact has been picked.
        assertFalse(dialogo.findViewById(R.id.guardarContactosButton).isEnabled());
        pickContact(dialogo, "Ana", "0981 000-002");
        pickContact(dialogo, "Luis", "0981 555-123");
        LinearLayout rows = dialogo.findViewById(R.id.contactosLinearLayout);
        // Removing the first row drops Ana and leaves only Luis.
        rows.getChildAt(0).findViewById(R.id.eliminarContactoButton).performClick();
        assertEquals(1, rows.getChildCount());
        assertEquals("Luis", ((TextView) rows.getChildAt(0).findViewById(R.id.contactoItemNombreTextView)).getText().toString());
        dialogo.findViewById(R.id.guardarContactosButton).performClick();
        // The dialog returns the numbers as they were picked, still with their spaces and dash.
        assertEquals("[\"0981 555-123\"]", shadowOf(dialogo).getResultIntent().getStringExtra("contacto_lista"));

        // Handing the dialog's result back to NuevaLista is what makes it save the list.
        shadowOf(nueva).receiveResult(toDialog.intent, shadowOf(dialogo).getResultCode(), shadowOf(dialogo).getResultIntent());
        JSONObject lista = awaitResult(nueva, "lista_model_json");
        JSONObject held = held(lista.getString("id"), "Asado");
        assertEquals("3", held.getString("tipo_lista_id"));
        // The backend holds the list as type "3", with the number reduced to digits: "0981
        // 555-123" becomes "0981555123".
        assertEquals("[\"0981555123\"]", held.getJSONArray("contactos").toString());
    }

    @Test
    public void editedCustomListSavesItsContacts() throws Exception {
        JSONObject lista = held("2", "Asado del sábado");
        // With lista_model_json present, the dialog saves the contacts itself and returns the
        // updated list, without going through NuevaLista.
        AgregarContactoDialogo dialogo = start(AgregarContactoDialogo.class, intent(AgregarContactoDialogo.class)
                .putExtra("nombreLista", "Asado del sábado").putExtra("lista_model_json", lista.toString()));
        pickContact(dialogo, "Luis", "0981555123");
        dialogo.findViewById(R.id.guardarContactosButton).performClick();

        assertEquals("[\"0981555123\"]", awaitResult(dialogo, "lista_model_json").getJSONArray("contactos").toString());
        // Reading the list again shows that the backend replaced its contacts with the one picked.
        assertEquals("[\"0981555123\"]", held("2", "Asado del sábado").getJSONArray("contactos").toString());
    }

    @Test
    public void finishedPurchaseIsListedWithItsAmount() throws Exception {
        // finalizar() supplies the extras for the seeded open list with id 2.
        FinalizarCompraDialog dialog = start(FinalizarCompraDialog.class, finalizar());
        assertEquals("Asado del sábado", text(dialog, R.id.finalizarNombreLista));
        ((EditText) dialog.findViewById(R.id.finalizarMontoExacto)).setText("45000");
        dialog.findViewById(R.id.finalizarCompraItemButton).performClick();

        waitUntil(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        JSONArray finalizadas = api("GET", "api/listas_finalizadas", null, token).getJSONArray("data");
        String montos = "";
        for (int i = 0; i < finalizadas.length(); i++)
            montos += finalizadas.getJSONObject(i).getJSONObject("lista_model").getInt("id") + ":" + finalizadas.getJSONObject(i).getLong("precio_total") + " ";
        assertTrue(montos, montos.contains("2:45000 "));
    }

    @Test
    public void purchaseAmountIsRequiredAndFormatted() throws Exception {
        FinalizarCompraDialog dialog = start(FinalizarCompraDialog.class, finalizar());
        EditText monto = dialog.findViewById(R.id.finalizarMontoExacto);
        dialog.findViewById(R.id.finalizarCompraItemButton).performClick();
        // With the field empty, the amount is refused and the dialog stays open.
        assertEquals("Favor completar el monto exacto de la compra", dialogText());

        // An amount of zero is refused in the same way as an empty one.
        monto.setText("0");
        dialog.findViewById(R.id.finalizarCompraItemButton).performClick();
        assertEquals("Favor completar el monto exacto de la compra", dialogText());

        // The field keeps only digits and reformats them as it changes: "Gs. 1.250a0" keeps 12500,
        // which is shown as "Gs. 12.500".
        monto.setText("Gs. 1.250a0");
        assertEquals("Gs. 12.500", monto.getText().toString());
        // One more digit gives 125000. The view's tag holds the bare digits, while the text shows
        // the formatted form.
        monto.append("0");
        assertEquals("Gs. 125.000", monto.getText().toString());
        assertEquals("125000", monto.getTag());

        // Clearing the text also resets the tag to "", and that still counts as a missing amount.
        monto.setText("");
        dialog.findViewById(R.id.finalizarCompraItemButton).performClick();
        assertEquals("", monto.getTag());
        assertEquals("Favor completar el monto exacto de la compra", dialogText());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void itemIsAddedThroughTheProductPicker() throws Exception {
        JSONObject lista = held("2", "Asado del sábado");
        AgregarItem agregar = start(AgregarItem.class, intent(AgregarItem.class).putExtra("lista_model_json", lista.toString())
                .putExtra("productos_ids", lista.getJSONArray("productos_ids").toString()));
        // Tapping the product name opens SeleccionarProducto for a result.
        agregar.findViewById(R.id.nombreProducto).performClick();
        IntentForResult pick = shadowOf(agregar).getNextStartedActivityForResult();

        SeleccionarProducto seleccionar = start(SeleccionarProducto.class, pick.intent);
        ListView list = seleccionar.findViewById(R.id.productosListView);
        // The picker lists five products once its load is done.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        ((SearchView) seleccionar.findViewById(R.id.productoSearchView)).setQuery("arr", false);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Clicking that row sets the picker's result, which is then handed back to AgregarItem as
        // the chooser would.
        list.performItemClick(null, 0, 0);
        shadowOf(agregar).receiveResult(pick.intent, shadowOf(seleccionar).getResultCode(), shadowOf(seleccionar).getResultIntent());

        assertEquals("Arroz", text(agregar, R.id.nombreProducto));
        assertEquals("kilos", text(agregar, R.id.unidadMedidaProducto));
        // One step up from the starting quantity. The cost text shows quantity times the product's
        // price.
        agregar.findViewById(R.id.sumarCantidadButton).performClick();
        assertEquals("Gs. 18.000", text(agregar, R.id.costoAproximadoProductoTextView));
        agregar.findViewById(R.id.aceptarItemButton).performClick();

        waitUntil(agregar::isFinishing);
        // Product 3, the Arroz picked above, is now in list 2 with the stepped quantity 2.0.
        assertEquals(2.0, cantidad(held("2", "Asado del sábado"), 3), 0);
    }

    @Test
    public void editedItemKeepsItsNewQuantity() throws Exception {
        JSONObject lista = held("2", "Asado del sábado");
        // The "editar" extra carries product 2 with its listas_producto_collection, which opens
        // the screen in edit mode with the stored quantity.
        AgregarItem agregar = start(AgregarItem.class, intent(AgregarItem.class).putExtra("lista_model_json", lista.toString())
                .putExtra("editar", producto(lista, 2).toString()));
        assertEquals("Editar item", text(agregar, R.id.tituloAgregarItemPopup));
        // The cost shown is the stored quantity times the price before anything changes.
        assertEquals("Gs. 38.000", text(agregar, R.id.costoAproximadoProductoTextView));
        ((EditText) agregar.findViewById(R.id.cantidadProducto)).setText("2.5");
        agregar.findViewById(R.id.aceptarItemButton).performClick();

        waitUntil(agregar::isFinishing);
        // A typed decimal quantity, 2.5, is kept exactly as typed.
        assertEquals(2.5, cantidad(held("2", "Asado del sábado"), 2), 0);
    }

    @Test
    public void itemQuantityStepsAndApproximateCost() throws Exception {
        // Only the list id is given, so no product is chosen yet.
        AgregarItem agregar = start(AgregarItem.class, intent(AgregarItem.class).putExtra("lista_model_json", "{\"id\":2}"));
        agregar.findViewById(R.id.aceptarItemButton).performClick();
        // Accept with no product is refused before any quantity is checked.
        assertEquals("Favor seleccionar un producto", dialogText());

        IntentForResult pick = nextForResult(agregar, R.id.nombreProducto);
        // A hand-built picker result: Queso Paraguay at 38000 per kilo.
        shadowOf(agregar).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("producto_json",
                "{\"id\":2,\"nombre\":\"Queso Paraguay\",\"precio\":38000,\"unidad_medida_model\":{\"id\":2,\"nombre\":\"kilos\"}}"));
        EditText cantidad = agregar.findViewById(R.id.cantidadProducto);
        // The starting quantity of 1 gives 1 × 38000 = Gs. 38.000.
        assertEquals("Gs. 38.000", text(agregar, R.id.costoAproximadoProductoTextView));

        // Two steps down from 1.0 end at 0.0, not -1.0, so the quantity does not go below zero.
        agregar.findViewById(R.id.restarCantidadButton).performClick();
        agregar.findViewById(R.id.restarCantidadButton).performClick();
        assertEquals("0.0", cantidad.getText().toString());
        assertEquals("Gs. 0", text(agregar, R.id.costoAproximadoProductoTextView));
        agregar.findViewById(R.id.aceptarItemButton).performClick();
        // A zero quantity is refused at accept.
        assertEquals("Favor seleccionar una cantidad mayor a 0", dialogText());

        cantidad.setText("1.5");
        // A typed 1.5 is priced at once: 1.5 × 38000 = 57.000.
        assertEquals("Gs. 57.000", text(agregar, R.id.costoAproximadoProductoTextView));
        // The plus button adds 1 to the typed value: 2.5 × 38000 = 95.000.
        agregar.findViewById(R.id.sumarCantidadButton).performClick();
        assertEquals("2.5", cantidad.getText().toString());
        assertEquals("Gs. 95.000", text(agregar, R.id.costoAproximadoProductoTextView));

        // An empty quantity is priced as 0 and refused like zero.
        cantidad.setText("");
        assertEquals("Gs. 0", text(agregar, R.id.costoAproximadoProductoTextView));
        agregar.findViewById(R.id.aceptarItemButton).performClick();
        assertEquals("Favor seleccionar una cantidad mayor a 0", dialogText());
    }

    @Test
    public void productRowsWithAndWithoutCategoryAreReused() throws Exception {
        // The first product has no categoria_model and the second has one, so the two rows take
        // different paths through getView.
        SearchableAdapter adapter = new SearchableAdapter(RuntimeEnvironment.getApplication(), List.of(
                new JSONObject("{\"nombre\":\"Pan\"}"),
                new JSONObject("{\"nombre\":\"Arroz\",\"categoria_model\":{\"nombre\":\"Almacén\"}}")));
        // The Pan row is passed back as the view to reuse for Arroz, so the category text has to
        // be set again on a recycled row.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("Arroz", ((TextView) row.findViewById(R.id.list_view)).getText().toString());
        assertEquals("Almacén", ((TextView) row.findViewById(R.id.listItemCategoriaTextView)).getText().toString());
    }

    @Test
    public void itemPopupsReturnTheItemWithTheTappedAction() throws Exception {
        // The open item of the seeded open list, as the backend sends it: the popup offers to mark it.
        String item = producto(held("2", "Asado del sábado"), 2).toString();
        // The item is the seeded open product, so the popup offers to mark it.
        ItemPopUp popUp = start(ItemPopUp.class, intent(ItemPopUp.class).putExtra("producto_json", item));
        ImageButton marcar = popUp.findViewById(R.id.marcarDesmarcarButton);
        // getCreatedFromResId tells which drawable resource the button's image was built from.
        assertEquals(R.drawable.popup_marcar_button_res, shadowOf(marcar.getDrawable()).getCreatedFromResId());
        marcar.performClick();
        assertResult(popUp, item, "toggle");

        // The discarded-item popup returns the same item with the action "restaurar".
        ItemPopUpDescartado descartado = start(ItemPopUpDescartado.class, intent(ItemPopUpDescartado.class).putExtra("producto_json", item));
        descartado.findViewById(R.id.restaurarButton).performClick();
        assertResult(descartado, item, "restaurar");
    }

    /**
     * A popup must finish with RESULT_OK, return the item JSON exactly as it received it, and name
     * the tapped action in "action".
     */
    private static void assertResult(Activity popUp, String item, String action) {
        assertTrue(popUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popUp).getResultCode());
        assertEquals(item, shadowOf(popUp).getResultIntent().getStringExtra("producto_json"));
        assertEquals(action, shadowOf(popUp).getResultIntent().getStringExtra("action"));
    }

    /** Taps "add contact" and hands back SelectContacts' result for this contact. */
    private static void pickContact(AgregarContactoDialogo dialogo, String nombre, String numero) {
        IntentForResult pick = nextForResult(dialogo, R.id.agregarContactoButton);
        // The add button must open SelectContacts; its answer is then faked with the given name
        // and number.
        assertEquals(SelectContacts.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(dialogo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("contacto_nombre", nombre).putExtra("contacto_numero", numero).putExtra("contacto_id", "9"));
    }

    /**
     * Returns the activity the click started for a result, or null if the click started none.
     */
    private static IntentForResult nextForResult(Activity activity, int button) {
        activity.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The extras the list screen gives: the seeded open list "Asado del sábado" (id 2). */
    private static Intent finalizar() {
        // The html extras carry the totals the list screen shows, as HTML with a bold amount.
        return intent(FinalizarCompraDialog.class).putExtra("lista_id", "2").putExtra("nombre_lista", "Asado del sábado")
                .putExtra("html_total", "Total: <b>Gs. 38.000</b>").putExtra("html_otros", "Otros: <b>Gs. 0</b>");
    }

    private JSONObject awaitResult(Activity activity, String extra) throws Exception {
        // A screen that never finishes makes waitUntil fail here, before the result is read.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra must hold JSON; a missing or malformed value throws.
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra(extra));
    }

    /** The list as the backend holds it: a PUT of its own name answers with the whole list. */
    private JSONObject held(String id, String nombre) throws Exception {
        // A PUT of the unchanged name serves as a read, since the reply holds the whole list.
        JSONObject reply = api("PUT", "api/listas/" + id, new JSONObject().put("nombre", nombre), token);
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.getJSONObject("data");
    }

    /** A product of the list as the list screen has it, with its listas_producto_collection. */
    private static JSONObject producto(JSONObject lista, int id) throws Exception {
        // Searches each category's productos_collection and returns the first product with that
        // id; a missing id fails the test with the list shown.
        JSONArray categorias = lista.getJSONArray("categorias");
        for (int i = 0; i < categorias.length(); i++) {
            JSONArray productos = categorias.getJSONObject(i).getJSONArray("productos_collection");
            for (int j = 0; j < productos.length(); j++)
                if (productos.getJSONObject(j).getInt("id") == id) return productos.getJSONObject(j);
        }
        throw new AssertionError("no product " + id + " in " + lista);
    }

    private static double cantidad(JSONObject lista, int productoId) throws Exception {
        // Reads the quantity from the first link in listas_producto_collection; a product without
        // links throws.
        return producto(lista, productoId).getJSONArray("listas_producto_collection").getJSONObject(0).getDouble("cantidad");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }
}
