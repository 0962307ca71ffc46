/*
 * Drives the registration, terms, home, drawer and account screens under Robolectric. Tests type
 * into real fields, click or call handlers directly, then wait on asynchronous replies with
 * waitUntil. Results are checked against shown dialogs, started intents, the preferences in ctx
 * and server data read back through api. State carries between steps within a test: usuario_json
 * and the terms preferences, the latest shadow dialog, and cuentaController, which miCuenta sets
 * so a later step can pause and resume the same activity.
 */
package py.com.mambo.icu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import py.com.mambo.icu.MyApp.UserData;
import py.com.mambo.icu.ui.CondicionesPopup;

/** Jobs 4, 6, 7 and 13: register, terms, home and drawer, my account. */
public class AccountTest extends AppTestCase {

    /**
     * Sets the text directly instead of sending key events; text watchers still fire.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Works for EditText as well, since EditText extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Compares only the target class name, so extras and flags must be checked separately. An
     * intent with no component throws instead of failing the assertion.
     */
    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Waits for a message dialog, closes it and returns its text. */
    private String takeDialog() {
        // The message is read before the dialog is dismissed, which leaves no dialog open before
        // the test's next step.
        String message = awaitDialog();
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /**
     * Fills the five fields without submitting, so each test chooses between clicking the button
     * and calling crearCuenta(null) directly.
     */
    private Registrar registrar(String nombre, String apellido, String email, String password, String confirmar) {
        Registrar r = start(Registrar.class);
        type(r, R.id.registrarNombre, nombre);
        type(r, R.id.registrarApellido, apellido);
        type(r, R.id.registrarEmail, email);
        type(r, R.id.registrarContrasena, password);
        type(r, R.id.registrarConfirmar, confirmar);
        return r;
    }

    @Test
    public void registerCreatesAnAccountThatCanLogIn() throws Exception {
        // A successful registration must finish the screen with RESULT_OK; the login through api
        // then shows the account exists on the server.
        Registrar r = registrar("Nora", "Nueva", "nora@icu.com.py", "clave123", "clave123");
        r.findViewById(R.id.crearCuentaButton).performClick();
        waitUntil(r::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());

        JSONObject login = api("POST", "api/oauth/login",
                new JSONObject().put("email", "nora@icu.com.py").put("password", "clave123"), null);
        assertTrue(login.getBoolean("success"));
        assertEquals("Nora", login.getJSONObject("data").getString("nombre"));
        // The id in the stored usuario_json must equal the one the server returns for the new
        // account, which shows that registration stored the new user.
        assertEquals(login.getJSONObject("data").getString("id"),
                new JSONObject(ctx.preferences.getString("usuario_json", "")).getString("id"));
    }

    @Test
    public void registerReportsMissingFieldsMismatchAndATakenEmail() {
        Registrar r = registrar("", "Nueva", "", "clave123", "clave123");
        r.crearCuenta(null);
        assertEquals("Favor completar email", takeDialog()); // only the last missing field is named

        type(r, R.id.registrarNombre, "Nora");
        // This is the demo account's email, so once the passwords agree the next submit meets the
        // taken-email reply.
        type(r, R.id.registrarEmail, "demo@icu.com.py");
        type(r, R.id.registrarConfirmar, "otra");
        r.crearCuenta(null);
        assertEquals("Contraseñas no coinciden", takeDialog());

        type(r, R.id.registrarConfirmar, "clave123");
        r.crearCuenta(null);
        // After the rejection the screen must stay open so the user can correct the email.
        assertEquals("El email ya está registrado", takeDialog());
        assertFalse(r.isFinishing());
    }

    @Test
    public void registerShowsTheTermsPopup() {
        Registrar r = start(Registrar.class);
        // Starting Registrar shows the terms popup; accepting must close it, store condiciones as
        // true with a non-empty date, and keep the screen open.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof CondicionesPopup && popup.isShowing());
        popup.findViewById(R.id.aceptarCondicionButton).performClick();
        assertFalse(popup.isShowing());
        assertTrue(ctx.preferences.getBoolean("condiciones", false));
        assertFalse(ctx.preferences.getString("condiciones_fecha", "").isEmpty());
        assertFalse(r.isFinishing());

        Registrar closed = start(Registrar.class);
        // Closing the popup without accepting finishes Registrar.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeCondicionesButton).performClick();
        assertTrue(closed.isFinishing());
    }

    private String awaitTerms(Activity a) {
        WebView web = a.findViewById(R.id.condicionesWebView);
        // The terms are loaded asynchronously; the shadow records loadDataWithBaseURL only once
        // the page data arrives.
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void termsAreShownAcceptedAndTheirDateShownInTheMenu() {
        Condiciones condiciones = start(Condiciones.class);
        assertTrue(awaitTerms(condiciones).contains("rminos y condiciones"));
        condiciones.findViewById(R.id.aceptarCondicionesButton).performClick();
        assertTrue(condiciones.isFinishing());
        assertTrue(ctx.preferences.getBoolean("condiciones", false));
        String fecha = ctx.preferences.getString("condiciones_fecha", "");
        // The stored date uses the pattern dd/MM/yyyy HH:mm, for example "05/03/2021 14:30";
        // passing fecha as the message shows the stored value if the match fails.
        assertTrue(fecha, fecha.matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}"));

        CondicionesMenu menu = start(CondicionesMenu.class);
        // CondicionesMenu must show exactly the date that Condiciones stored.
        assertEquals("Condiciones aceptadas el " + fecha, text(menu, R.id.condicionAceptadaFecha));
        assertTrue(awaitTerms(menu).contains("rminos y condiciones"));
    }

    @Test
    public void homeWelcomesTheUserOpensItsScreensAndShowsAPush() throws Exception {
        loginDemo();
        // The "push" extra must appear as a dialog when the home screen starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("push", "Nueva guía publicada");
        MainActivity main = start(MainActivity.class, intent);
        // The greeting joins the demo user's nombre and apellido.
        assertEquals("Bienvenido, Demo Usuario", text(main, R.id.bienvenidoTextView));
        assertEquals("Nueva guía publicada", dialogText());

        int[] buttons = {R.id.goToTutorialesButton, R.id.goToProtocolosButton, R.id.goToNoticiasButton,
                R.id.goToFormacionContinuaButton, R.id.goToContactoButton, R.id.nuevaListaButton};
        Class<?>[] screens = {Tutoriales.class, Protocolos.class, Noticias.class,
                FormacionContinua.class, Contacto.class, NuevaLista.class};
        // Each click starts one intent, and getNextStartedActivity takes them in order, so index i
        // pairs each button with its screen.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertScreen(screens[i], shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void drawerNavigatesAndLogsOut() throws Exception {
        loginDemo();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.menuButton).performClick();
        main.findViewById(R.id.menuInicio).performClick(); // the screen already shown
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.menuTutoriales).performClick();
        assertScreen(Tutoriales.class, shadowOf(main).getNextStartedActivity());

        // A Facebook session is set up first, so the null token afterwards shows that logout also
        // ended that session.
        facebookSession();
        main.findViewById(R.id.menuCerrarSesion).performClick();
        assertNull(AccessToken.getCurrentAccessToken());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertScreen(Login.class, next);
        // The flags must be exactly these two; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertFalse(UserData.isLoggedIn());
        assertNull(UserData.user());
        assertTrue(main.isFinishing());
    }

    private ActivityController<MiCuenta> cuentaController;

    private MiCuenta miCuenta() {
        cuentaController = Robolectric.buildActivity(MiCuenta.class).setup();
        MiCuenta cuenta = cuentaController.get();
        // setup() runs the activity through resume, but the user arrives asynchronously, so the
        // test waits until the email field is filled.
        waitUntil(() -> !text(cuenta, R.id.registrarEmail).isEmpty());
        return cuenta;
    }

    @Test
    public void myAccountLoadsAndSavesTheUser() throws Exception {
        String token = loginDemo();
        MiCuenta cuenta = miCuenta();
        assertEquals("Demo", text(cuenta, R.id.registrarNombre));
        assertEquals("Usuario", text(cuenta, R.id.registrarApellido));
        assertEquals("demo", text(cuenta, R.id.registrarAlias));
        assertEquals("0981000001", text(cuenta, R.id.registrarCelular));
        assertEquals("demo@icu.com.py", text(cuenta, R.id.registrarEmail));
        // The birth date is shown as dd/MM/yyyy; the server value checked later begins yyyy-MM-dd.
        assertEquals("07/03/1990", text(cuenta, R.id.registrarNacimiento));
        assertTrue(((RadioButton) cuenta.findViewById(R.id.femRB)).isChecked());

        type(cuenta, R.id.registrarAlias, "demito");
        // The phone is typed with punctuation, and the server must end up with digits only,
        // "0981555444".
        type(cuenta, R.id.registrarCelular, "(0981) 555-444");
        ((RadioButton) cuenta.findViewById(R.id.masRB)).setChecked(true);
        cuenta.findViewById(R.id.cambiarCuentaButton).performClick();
        // A successful save opens MainActivity.
        assertScreen(MainActivity.class, awaitStarted(cuenta));

        // The saved user is read back with the token that loginDemo returned.
        JSONObject saved = api("GET", "api/usuarios/1", null, token).getJSONObject("data");
        assertEquals("demito", saved.getString("alias"));
        assertEquals("0981555444", saved.getString("celular"));
        assertEquals("MASCULINO", saved.getString("genero"));
        // Only the first ten characters, the date part, are compared, so any time the server adds
        // is ignored.
        assertEquals("1990-03-07", saved.getString("fecha_nacimiento").substring(0, 10));
    }

    @Test
    public void myAccountChecksItsFieldsAndTogglesThePassword() throws Exception {
        loginDemo();
        // Creates a second account so that its email is already taken when the demo user tries to
        // switch to it.
        api("POST", "api/registrar", new JSONObject().put("nombre", "Otra").put("apellido", "Cuenta")
                .put("email", "otra@icu.com.py").put("password", "x"), null);
        MiCuenta cuenta = miCuenta();

        // A name of a single space and an empty email: only the email is named in the message.
        type(cuenta, R.id.registrarNombre, " ");
        type(cuenta, R.id.registrarEmail, "");
        cuenta.cambiarCuenta(null);
        assertEquals("Favor completar email", takeDialog());

        type(cuenta, R.id.registrarNombre, "Demo");
        type(cuenta, R.id.registrarEmail, "otra@icu.com.py");
        type(cuenta, R.id.registrarContrasena, "nueva1");
        type(cuenta, R.id.registrarConfirmar, "nueva2");
        cuenta.cambiarCuenta(null);
        assertEquals("Contraseñas no coinciden", takeDialog());

        type(cuenta, R.id.registrarConfirmar, "nueva1");
        cuenta.cambiarCuenta(null);
        assertEquals("El email ya está registrado", takeDialog());
        assertNull(shadowOf(cuenta).getNextStartedActivity());
        // Coming back to the screen reloads the user; that reply is no save.
        cuentaController.pause().resume();
        // The hidden overlay marks the reload reply as handled.
        waitUntil(() -> cuenta.findViewById(R.id.overlay).getVisibility() == View.GONE);
        // The email field shows the stored demo email again, so the reload replaced the typed
        // values.
        assertEquals("demo@icu.com.py", text(cuenta, R.id.registrarEmail));
        assertNull(shadowOf(cuenta).getNextStartedActivity());
        assertFalse(cuenta.isFinishing());

        EditText password = cuenta.findViewById(R.id.registrarContrasena);
        cuenta.findViewById(R.id.ShowHidePassButton).performClick();
        // assertSame works because both transformation methods are shared singleton instances;
        // each click swaps between them.
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        cuenta.findViewById(R.id.ShowHidePassButton).performClick();
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
    }
}
