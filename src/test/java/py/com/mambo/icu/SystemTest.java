/*
 * Exercises the app's pieces end to end under Robolectric, using the context, screen starter,
 * login and waiting helpers inherited from AppTestCase. Each test first seeds state (database
 * rows, a started service or a message bundle), then drives one component and checks what a user
 * or the backend would see. One test covers the product picker dialog, two cover the Firebase
 * messaging service (token upload and push notifications), and one covers the send queue DAO. The
 * private helpers insert and read rows in compact form for these assertions.
 */
package py.com.mambo.icu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import py.com.mambo.icu.room.EnvioDao;
import py.com.mambo.icu.room.Envio;
import py.com.mambo.icu.system.MyFirebaseMessagingService;
import py.com.mambo.icu.ui.CustomSelectDialog;

public class SystemTest extends AppTestCase {

    @Test
    public void customSelectDialogListsBranchProductsAndReturnsTheCheckedOne() {
        SupportSQLiteDatabase db = ctx.appDatabase.getOpenHelper().getWritableDatabase();
        insert(db, "insert into cadenas (id, nombre) values (?, ?)", 1, "Cadena A", 2, "Cadena B");
        insert(db, "insert into sucursales (id, cadena_id, nombre) values (?, ?, ?)", 10, 1, "Centro", 20, 2, "Norte");
        insert(db, "insert into dependientes (id, nombre, sucursal_id) values (?, ?, ?)", 1, "Dependiente", 10);
        insert(db, "insert into productos (id, nombre, subnombre, descripcion, sintoma, patologia) values (?, ?, ?, ?, ?, ?)",
                1, "Paracetamol", "", "", "fiebre", "", 2, "Ibuprofeno", "", "", "dolor", "", 3, "Amoxicilina", "", "", "", "");
        insert(db, "insert into productos_cadenas (producto_id, cadena_id, precio) values (?, ?, ?)",
                1, 1, "12.500", 2, 1, "8.000", 3, 2, "5.000");

        CustomSelectDialog dialog = start(CustomSelectDialog.class);
        RadioGroup group = dialog.findViewById(R.id.listaRadioGroup);
        assertEquals(List.of("Paracetamol", "Ibuprofeno"), texts(group));

        dialog.findViewById(R.id.aceptarButton).performClick();
        // Accepting with no radio button checked must show this message and keep the dialog open
        // rather than returning an empty result.
        assertEquals("Favor seleccionar un producto", dialogText());
        assertFalse(dialog.isFinishing());

        ((SearchView) dialog.findViewById(R.id.selectSearchView)).setQuery("ibu", false);
        assertEquals(List.of("Ibuprofeno"), texts(group));
        ((RadioButton) group.getChildAt(0)).setChecked(true);
        dialog.findViewById(R.id.aceptarButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        Intent result = shadowOf(dialog).getResultIntent();
        assertEquals("2", result.getStringExtra("selectedId"));
        assertEquals("Ibuprofeno", result.getStringExtra("selectedNombre"));
        // The stored price "8.000" comes back as "8000", so the dot used as a thousands separator
        // is expected to be stripped.
        assertEquals("8000", result.getStringExtra("selectedPrecio"));
    }

    /** Inserts rows of args.length / columns values each, bound as parameters. */
    private static void insert(SupportSQLiteDatabase db, String sql, Object... args) {
        // Counts the placeholders: "(?, ?)" splits into three parts, giving n = 2, so four
        // arguments insert two rows. This works because each statement ends with ")" and not "?",
        // since split drops trailing empty parts. If args.length is not a multiple of n,
        // copyOfRange pads the last row with nulls.
        int n = sql.split("\\?").length - 1;
        for (int i = 0; i < args.length; i += n) db.execSQL(sql, java.util.Arrays.copyOfRange(args, i, i + n));
    }

    private static List<String> texts(RadioGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) out.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return out;
    }

    @Test
    public void newPushTokenReachesTheBackend() throws Exception {
        loginDemo();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("push-token-1");

        // The backend's reply is logged under the tag "token_res" once the upload finishes, so the
        // test polls for that log before parsing the first entry as JSON.
        waitUntil(() -> !ShadowLog.getLogsForTag("token_res").isEmpty());
        JSONObject reply = new JSONObject(ShadowLog.getLogsForTag("token_res").get(0).msg);
        assertTrue(reply.getBoolean("success"));
        assertEquals("push-token-1", reply.getJSONObject("data").getString("token"));
        assertEquals("push-token-1", ctx.preferences.getString("token", null));
    }

    @Test
    public void pushMessageOpensTheScreenOfItsType() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // payload "data", screen opened, extra and its value
        String[][] cases = {
                {"{\"tutorial\":{\"id\":1}}", VerTutorial.class.getName(), "tutorial_model", "{\"id\":1}"},
                {"{\"noticia\":{\"id\":2}}", VerNoticia.class.getName(), "noticia_model", "{\"id\":2}"},
                {"{\"protocolo\":{\"id\":3}}", VerProtocolo.class.getName(), "protocolo_model", "{\"id\":3}"},
                {"{\"tutorial\":{\"id\":5},\"noticia\":{\"id\":6}}", VerTutorial.class.getName(), "tutorial_model", "{\"id\":5}"},
                {"{\"lista\":{\"id\":4}}", MainActivity.class.getName(), "push", null},
                {null, MainActivity.class.getName(), "push", "Aviso"}};
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (String[] c : cases) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "Aviso");
            bundle.putString("message", "Texto");
            if (c[0] != null) bundle.putString("data", c[0]);
            service.onMessageReceived(new RemoteMessage(bundle));

            // Every message is read back from notification id 0, so each loop iteration checks the
            // notification posted by that iteration.
            Notification notification = shadowOf(manager).getNotification(0);
            assertEquals("Aviso", shadowOf(notification).getContentTitle().toString());
            Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
            // The payload is passed as the failure message so a broken case can be identified.
            assertEquals(c[0], c[1], opens.getComponent().getClassName());
            assertEquals(c[0], c[3], opens.getStringExtra(c[2]));
        }
    }

    @Test
    public void sendQueueKeepsPendingRowsUntilMarkedSent() {
        EnvioDao dao = ctx.appDatabase.envioDao();
        // In enviado, "0" means pending and "1" means sent. The fourth row has null to show that
        // such rows are neither pending nor changed by marcarEnviados.
        dao.insertAll(envio("respuestas_trivias", "0"), envio("registros", "0"), envio("respuestas_trivias", "1"),
                envio("respuestas_trivias", null));

        assertEquals(4, dao.getAll().size());
        // Only rows with enviado "0" count as pending, and getRespuestasTrivias narrows that set
        // to the respuestas_trivias table.
        assertEquals(List.of("respuestas_trivias 0", "registros 0"), rows(dao.getFaltaEnviar()));
        assertEquals(List.of("respuestas_trivias 0"), rows(dao.getRespuestasTrivias()));

        dao.marcarEnviados();
        assertTrue(dao.getFaltaEnviar().isEmpty());
        assertTrue(dao.getRespuestasTrivias().isEmpty());
        // marcarEnviados turns each "0" into "1", keeps insertion order in getAll, and leaves the
        // null row as it was.
        assertEquals(List.of("respuestas_trivias 1", "registros 1", "respuestas_trivias 1", "respuestas_trivias null"),
                rows(dao.getAll()));
    }

    private static Envio envio(String tabla, String enviado) {
        Envio e = new Envio();
        e.tabla = tabla;
        e.datos_json = "{}";
        e.fecha = "2024-06-01 10:00:00";
        e.dependiente_id = "1";
        e.enviado = enviado;
        return e;
    }

    /**
     * Reduces each row to "tabla enviado" so that whole result lists can be compared in one
     * assertion.
     */
    private static List<String> rows(List<Envio> envios) {
        List<String> out = new ArrayList<>();
        for (Envio e : envios) out.add(e.tabla + " " + e.enviado);
        return out;
    }
}
