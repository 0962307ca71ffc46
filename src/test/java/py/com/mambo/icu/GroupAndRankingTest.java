/*
 * Tests contact picking, the family group and the supermarket ranking. Sub-screens are mostly not
 * run: their answers reach the calling screen through receiveResult on the intent it started for a
 * result. SeleccionarSupermercado is the one exception, started for real so that its own result
 * can be passed back. Row lists are read with names, which looks up a name view in each child of a
 * LinearLayout, and backend state is checked through api with the session token.
 */
package py.com.mambo.icu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.wafflecopter.multicontactpicker.ContactResult;
import com.wafflecopter.multicontactpicker.MultiContactPickerActivity;
import com.wafflecopter.multicontactpicker.PhoneNumber;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupAndRankingTest extends AppTestCase {

    @Test
    public void selectContactsReturnsThePickedContact() {
        SelectContacts select = start(SelectContacts.class);
        // With READ_CONTACTS granted by the base setup, the library picker is started for a result
        // as soon as setup finishes.
        IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MultiContactPickerActivity.class.getName(), picker.intent.getComponent().getClassName());

        ContactResult contact = new ContactResult("42", "Luis Gómez");
        contact.getPhoneNumbers().add(new PhoneNumber("0981 555-123"));
        ArrayList<ContactResult> picked = new ArrayList<>(List.of(contact));
        // The library returns the chosen contacts as a list under this extra key; the screen uses
        // the one picked contact and its first number.
        shadowOf(select).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.wafflecopter.multicontactpicker.RESULT", picked));

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("Luis Gómez", result.getStringExtra("contacto_nombre"));
        // The number is passed on unchanged, spaces and dash included; stripping it is left to the
        // caller.
        assertEquals("0981 555-123", result.getStringExtra("contacto_numero"));
        assertEquals("42", result.getStringExtra("contacto_id"));
    }

    @Test
    public void selectContactsOpensOnePickerOnceThePermissionIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<SelectContacts> controller = Robolectric.buildActivity(SelectContacts.class).setup();
        SelectContacts select = controller.get();
        // Without the permission, the request is recorded as a start-for-result carrying
        // REQUEST_READ_CONTACTS instead of the picker.
        assertEquals(SelectContacts.REQUEST_READ_CONTACTS, shadowOf(select).getNextStartedActivityForResult().requestCode);

        // Android hands over the answer while the screen is paused, then resumes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Pausing before the answer and resuming after it follows the order Android uses when a
        // permission dialog closes.
        controller.pause();
        select.onRequestPermissionsResult(SelectContacts.REQUEST_READ_CONTACTS,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        IntentForResult picker = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MultiContactPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Exactly one picker is opened across the permission answer and the resume that follows.
        assertNull(shadowOf(select).getNextStartedActivityForResult());
    }

    @Test
    public void familyGroupReloadsAfterTheNoInternetDialog() throws Exception {
        loginDemo();
        String server = ctx.serverUrl;
        ctx.serverUrl = closedServer();
        GrupoFamiliar grupo = start(GrupoFamiliar.class);
        assertEquals("Sin Internet", awaitDialog());

        // The address is restored before the retry so the reload started by the dialog's button
        // reaches the backend.
        ctx.serverUrl = server;
        ShadowDialog.getLatestDialog().findViewById(R.id.actionButton).performClick();
        LinearLayout rows = grupo.findViewById(R.id.grupoFamiliarLayout);
        // The backend is seeded with a single family-group member.
        waitUntil(() -> names(rows).equals(List.of("Ana Usuario")));
    }

    @Test
    public void familyGroupListsAddsAndDeletesMembers() throws Exception {
        String token = loginDemo();
        GrupoFamiliar grupo = start(GrupoFamiliar.class);
        LinearLayout rows = grupo.findViewById(R.id.grupoFamiliarLayout);
        waitUntil(() -> names(rows).equals(List.of("Ana Usuario")));

        grupo.findViewById(R.id.agregarFamiliarButton).performClick();
        IntentForResult pick = shadowOf(grupo).getNextStartedActivityForResult();
        assertEquals(SelectContacts.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(grupo).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("contacto_nombre", "Luis Gómez")
                .putExtra("contacto_numero", "(0981) 555-123").putExtra("contacto_id", "42"));
        waitUntil(() -> names(rows).equals(List.of("Ana Usuario", "Luis Gómez")));
        JSONObject added = api("GET", "api/grupo_familiar", null, token).getJSONArray("data").getJSONObject(1);
        // The stored number keeps only digits: "(0981) 555-123" becomes 0981555123.
        assertEquals("0981555123", added.getString("celular"));
        assertEquals("42", added.getString("contacto_id"));

        // Deleting the first row leaves only the added contact, on screen and on the backend.
        rows.getChildAt(0).findViewById(R.id.eliminarContactoButton).performClick();
        waitUntil(() -> names(rows).equals(List.of("Luis Gómez")));
        JSONArray held = api("GET", "api/grupo_familiar", null, token).getJSONArray("data");
        assertEquals(1, held.length());
        assertEquals("Luis Gómez", held.getJSONObject(0).getString("nombre"));
    }

    @Test
    public void rankingVotesAndChangesASupermarket() throws Exception {
        String token = loginDemo();
        Ranking ranking = start(Ranking.class);
        LinearLayout rows = ranking.findViewById(R.id.mainSupermercadosLayout);
        // Three ranked supermarkets, then an add row at the end.
        waitUntil(() -> names(rows).equals(List.of("Super Norte", "Supermercado Central", "Mercado Sur", "Agregar supermercado")));

        rows.getChildAt(0).findViewById(R.id.rankingFlechaAbajo).performClick();
        waitUntil(() -> names(rows).get(0).equals("Supermercado Central"));
        // Down on row 0 swaps the first two entries, then up on row 2 swaps the last two, so the
        // entry that started first ends in third place.
        rows.getChildAt(2).findViewById(R.id.rankingFlechaArriba).performClick();
        waitUntil(() -> names(rows).get(1).equals("Mercado Sur"));
        assertEquals(List.of("Supermercado Central", "Mercado Sur", "Super Norte", "Agregar supermercado"), names(rows));

        // Clicking a ranked row opens the supermarket picker to replace that entry.
        rows.getChildAt(2).performClick();
        IntentForResult pick = shadowOf(ranking).getNextStartedActivityForResult();
        SeleccionarSupermercado seleccionar = start(SeleccionarSupermercado.class, pick.intent);
        ListView list = seleccionar.findViewById(R.id.supermercadosListView);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        ((SearchView) seleccionar.findViewById(R.id.supermercadoSearchView)).setQuery("hiper", false);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // The picker's own result code and intent are handed back to the ranking as Android would
        // deliver them.
        shadowOf(ranking).receiveResult(pick.intent, shadowOf(seleccionar).getResultCode(), shadowOf(seleccionar).getResultIntent());

        waitUntil(() -> names(rows).get(2).equals("Hiper Este"));
        // The replaced entry had id 2; the ranking now holds ids 1 and 3 followed by the new id 4.
        assertEquals("[1,3,4]", ids(api("GET", "api/ranking", null, token)));
    }

    @Test
    public void rankingEndArrowsDoNothingAndTheAddRowGoesAtFive() throws Exception {
        String token = loginDemo();
        Ranking ranking = start(Ranking.class);
        LinearLayout rows = ranking.findViewById(R.id.mainSupermercadosLayout);
        waitUntil(() -> rows.getChildCount() == 4);

        View up = rows.getChildAt(0).findViewById(R.id.rankingFlechaArriba);
        View down = rows.getChildAt(2).findViewById(R.id.rankingFlechaAbajo);
        // performClick returns false because the top up arrow and the bottom down arrow have no
        // click listener; both are drawn at 0.1 opacity.
        assertFalse(up.performClick());
        assertFalse(down.performClick());
        assertEquals(0.1f, up.getAlpha(), 0.001);
        assertEquals(0.1f, down.getAlpha(), 0.001);

        for (String[] added : new String[][]{{"4", "Hiper Este"}, {"5", "Autoservicio Oeste"}}) {
            // The add row is always the last child; after the fifth entry it is gone, as the next
            // assertion shows.
            rows.getChildAt(rows.getChildCount() - 1).performClick();
            IntentForResult pick = shadowOf(ranking).getNextStartedActivityForResult();
            shadowOf(ranking).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().putExtra("supermercado_json", "{\"id\":" + added[0] + "}"));
            waitUntil(() -> names(rows).contains(added[1]));
        }
        assertEquals(List.of("Super Norte", "Supermercado Central", "Mercado Sur", "Hiper Este", "Autoservicio Oeste"), names(rows));
        // New entries are appended after the existing ones, in the order they were added.
        assertEquals("[2,1,3,4,5]", ids(api("GET", "api/ranking", null, token)));
    }

    /** The names shown in the rows: ranking rows, the add row and contact rows. */
    private static List<String> names(LinearLayout rows) {
        // Each row is tried for the ranking name, then the add row's text, then the contact name;
        // a row with none of the three fails with an exception.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView name = row.findViewById(R.id.rankingSuperNombre);
            if (name == null) name = row.findViewById(R.id.list_view);
            if (name == null) name = row.findViewById(R.id.contactoItemNombreTextView);
            out.add(name.getText().toString());
        }
        return out;
    }

    /**
     * Collects supermercado_id in reply order as a JSON array string, for example "[1,3,4]", so
     * the order can be compared in one assertion.
     */
    private static String ids(JSONObject reply) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray data = reply.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) out.put(data.getJSONObject(i).getInt("supermercado_id"));
        return out.toString();
    }
}
