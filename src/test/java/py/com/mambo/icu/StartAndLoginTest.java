/*
 * Tests app start in Splash, e-mail and Facebook login, registration of an unknown Facebook user,
 * the forgotten-password link and Ctx.sendDataJson's retries, against the demo backend and the
 * shared ctx. Outcomes are read from the next activity a screen starts, with awaitStarted, or from
 * the text of the latest info dialog, with awaitDialog. Facebook is stood in for in two ways:
 * facebookSession plus a stored login_id, or the FacebookGraph shadow together with
 * loginThroughFacebook. loginThroughFacebook builds Facebook's token result by reflection and
 * feeds it back to Login. FacebookGraph.userId is static and shared, so forgetFacebook restores it
 * and clears the access token after each test.
 */
package py.com.mambo.icu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import py.com.mambo.icu.MyApp.UserData;
import py.com.mambo.icu.system.CustomObjectListeners;

/** Jobs 1, 2, 3 and 5: app start, e-mail and Facebook login, forgotten password; the retry rule of Ctx.sendDataJson. */
public class StartAndLoginTest extends AppTestCase {

    @After
    public void forgetFacebook() {
        // Clears the access token so that no Facebook session carries over into the next test.
        AccessToken.setCurrentAccessToken(null);
        // Restores the default id, since some tests switch it to the unregistered user.
        FacebookGraph.userId = "100000000000001";
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Runs the main looper for about a second more. */
    private void settle() {
        // Uses the wall clock, so this waits a real second while waitUntil keeps the looper
        // running, letting late posts and retries happen.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void splashOpensLoginOrRefreshesTheUserIntoMain() throws Exception {
        // With no stored session, Splash opens Login.
        assertScreen(Login.class, awaitStarted(start(Splash.class)));

        loginDemo();
        // The stored name is changed to "Viejo" so that the refresh from the server can be seen.
        ctx.preferences.edit().putString("usuario_json",
                new JSONObject(ctx.preferences.getString("usuario_json", "")).put("nombre", "Viejo").toString()).commit();
        Intent next = awaitStarted(start(Splash.class));
        assertScreen(MainActivity.class, next);
        // The refreshed data from api/usuario_data/1 replaces the stored copy.
        assertEquals("Demo Usuario", next.getStringExtra("nombre"));
        // UserData is updated from the refreshed data as well as the intent extra.
        assertEquals("Demo", UserData.user().getFirstname());
    }

    @Test
    public void splashWithAnExpiredSessionLogsOut() throws Exception {
        // A stored session whose token the server does not know.
        ctx.preferences.edit()
                .putString("usuario_json", "{\"id\":1,\"nombre\":\"Demo\",\"apellido\":\"Usuario\",\"accessToken\":\"unknown\"}")
                .putString("usuario_id", "1").putBoolean("logged_in", true).commit();
        Splash splash = start(Splash.class);
        // The dialog comes first, and nothing is started until it is closed.
        assertEquals("Sesion expiró", awaitDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Closing the dialog logs out and opens Login with FLAG_ACTIVITY_CLEAR_TASK, and the
        // stored user is gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogoInfoCloseButton).performClick();
        Intent next = awaitStarted(splash);
        assertScreen(Login.class, next);
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserData.isLoggedIn());
        assertNull(UserData.user());
    }

    @Test
    public void splashShowsAnotherRefusalThenOpensMain() throws Exception {
        loginDemo();
        // The stored id becomes 2 while the token still belongs to user 1, so the server refuses
        // the refresh.
        ctx.preferences.edit().putString("usuario_json",
                new JSONObject(ctx.preferences.getString("usuario_json", "")).put("id", 2).toString()).commit();
        Splash splash = start(Splash.class);
        assertEquals("Usuario no autorizado", awaitDialog());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialogoInfoCloseButton).performClick();
        // Unlike the expired session, this refusal still leads to Main once the dialog is closed,
        // and Splash finishes.
        assertScreen(MainActivity.class, awaitStarted(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutNetworkOpensMainOnceAfterTheRetries() throws Exception {
        loginDemo();
        // Requests go to the address from closedServer, so every attempt fails.
        ctx.serverUrl = closedServer();
        Splash splash = start(Splash.class);
        Intent next = awaitStarted(splash);
        assertScreen(MainActivity.class, next);
        // No fresh user data arrived, so Main gets no "nombre" extra.
        assertFalse(next.hasExtra("nombre"));
        settle();
        // A second later nothing else has been started, so the failed retries open Main once
        // rather than once per attempt.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void sendDataJsonTriesThreeTimesThenReportsOnce() throws Exception {
        // Counts the requests that reach the server, the error reports and the success callbacks.
        AtomicInteger tries = new AtomicInteger(), limits = new AtomicInteger(), replies = new AtomicInteger();
        // Port 0 lets the system choose a free port, bound to loopback only.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request is answered with status 500 and the body "{}".
        failing.createContext("/", ex -> {
            tries.incrementAndGet();
            byte[] body = "{}".getBytes();
            ex.sendResponseHeaders(500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            ctx.serverUrl = "http://127.0.0.1:" + failing.getAddress().getPort() + "/";
            CustomObjectListeners listeners = new CustomObjectListeners();
            // The volley listener is the error path; it counts each report.
            listeners.setVolleyListener(limits::incrementAndGet);
            ctx.sendDataJson("api/tutoriales", new JSONObject(), r -> replies.incrementAndGet(), listeners, 0, "get");
            waitUntil(() -> limits.get() > 0);
            // The extra second catches any retry or report that arrives after the first report.
            settle();
            assertEquals(1, limits.get());
            assertEquals(0, replies.get());
            // Three attempts reach the server, followed by a single error report and no reply.
            assertEquals(3, tries.get());
        } finally {
            // Stopped in finally, so the server shuts down even when an assertion fails.
            failing.stop(0);
        }
    }

    @Test
    public void emailLoginStoresTheUserAndOpensMain() throws Exception {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.loginEmail)).setText("demo@icu.com.py");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("demo1234 ");
        login.findViewById(R.id.submitButton).performClick();

        Intent next = awaitStarted(login);
        assertScreen(MainActivity.class, next);
        assertEquals("Demo Usuario", next.getStringExtra("nombre"));
        assertTrue(UserData.isLoggedIn());
        assertEquals(1, UserData.user().getUserId());
        // The user id is also stored in preferences, as the string "1".
        assertEquals("1", ctx.preferences.getString("usuario_id", ""));
        // The stored session carries the token the next requests send.
        String token = (String) UserData.user().getAdditionalProperties().get("accessToken");
        // Shows that the stored token is accepted by the backend.
        assertTrue(api("GET", "api/usuarios/1", null, token).getBoolean("success"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emailLoginReportsEmptyFieldsAndTheServersRefusal() {
        Login login = start(Login.class);
        EditText email = login.findViewById(R.id.loginEmail), password = login.findViewById(R.id.loginPassword);
        email.setText("demo@icu.com.py");
        // A password of only spaces counts as an empty field.
        password.setText("   ");
        // saveName is called directly with a null view instead of through the button.
        login.saveName(null);
        assertEquals("Debe completar ambos campos para loguearse", awaitDialog());
        // Dismissed before the next attempt, so awaitDialog reads the new dialog.
        ShadowDialog.getLatestDialog().dismiss();

        password.setText("incorrecta");
        login.saveName(null);
        assertEquals("Email o contraseña incorrectos", awaitDialog());
        // After the refusal the overlay is hidden again and no screen is opened.
        assertEquals(View.GONE, login.findViewById(R.id.overlay).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserData.isLoggedIn());
    }

    @Test
    public void facebookLoginWithTheStoredIdOpensMain() {
        facebookSession();
        // The stored login_id equals the Facebook user id, and tapping the button leads straight
        // to Main.
        ctx.preferences.edit().putString("login_id", "100000000000001").commit();
        Login login = start(Login.class);
        login.findViewById(R.id.goFacebookButton).performClick();
        Intent next = awaitStarted(login);
        assertScreen(MainActivity.class, next);
        assertEquals("Demo Usuario", next.getStringExtra("nombre"));
        assertTrue(UserData.isLoggedIn());
    }

    /** Answers the Graph API's "me" request on the main thread, as the SDK does with Facebook's reply. */
    @Implements(GraphRequest.class)
    public static class FacebookGraph {
        /**
         * Static so that tests can switch which Facebook user answers; forgetFacebook resets it.
         */
        static String userId = "100000000000001";
        @RealObject GraphRequest request;

        @Implementation
        protected GraphRequestAsyncTask executeAsync() throws Exception {
            JSONObject me = new JSONObject().put("id", userId).put("name", "Demo Usuario")
                    .put("first_name", "Demo").put("last_name", "Usuario").put("email", "demo@icu.com.py");
            new Handler(Looper.getMainLooper()).post(() -> request.getCallback().onCompleted(new GraphResponse(request, null, me.toString(), me)));
            return null;
        }
    }

    /** Taps the Facebook button, answers Facebook's screen with a token for its request, and returns what Login opens next. */
    private Intent loginThroughFacebook(Login login) throws Exception {
        login.findViewById(R.id.goFacebookButton).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        // Cleared so that awaitStarted sees only what Login starts after the Facebook result.
        shadowOf(login).clearNextStartedActivities();
        assertScreen(FacebookActivity.class, facebook.intent);
        // The request Login packed for Facebook's screen, which the faked result must answer.
        Parcelable request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for FacebookGraph.userId with the public_profile and email permissions.
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), FacebookGraph.userId,
                Arrays.asList("public_profile", "email"), null, null, null, null, null, null);
        // createTokenResult is not public, so it is fetched by reflection and made accessible. It
        // is invoked with a null receiver, which works because it is static.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));
        return awaitStarted(login);
    }

    @Test
    @Config(shadows = FacebookGraph.class)
    public void facebookLoginGoesThroughFacebookAgainAfterLogout() throws Exception {
        Intent next = loginThroughFacebook(start(Login.class));
        assertScreen(MainActivity.class, next);
        assertEquals("Demo Usuario", next.getStringExtra("nombre"));

        // Logging out from the menu returns to Login; a second Facebook login must go through
        // Facebook's screen again and reach Main.
        MainActivity main = start(MainActivity.class, next);
        main.findViewById(R.id.menuButton).performClick();
        main.findViewById(R.id.menuCerrarSesion).performClick();
        assertScreen(Login.class, shadowOf(main).getNextStartedActivity());
        assertScreen(MainActivity.class, loginThroughFacebook(start(Login.class)));
    }

    @Test
    @Config(shadows = FacebookGraph.class)
    public void emailLoginAfterBackingOutOfFacebookRegistrationReportsAWrongPassword() throws Exception {
        // An id the backend does not know, so the Facebook login leads to Registrar.
        FacebookGraph.userId = "200000000000002";
        Login login = start(Login.class);
        Intent registrar = loginThroughFacebook(login);
        assertScreen(Registrar.class, registrar);
        // Registration is backed out of, and Login is left waiting for e-mail input.
        shadowOf(login).receiveResult(registrar, Activity.RESULT_CANCELED, null);

        ((EditText) login.findViewById(R.id.loginEmail)).setText("demo@icu.com.py");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("incorrecta");
        login.findViewById(R.id.submitButton).performClick();
        // A wrong password after that is still reported as a wrong password, and the correct one
        // below still logs in.
        assertEquals("Email o contraseña incorrectos", awaitDialog());
        assertNull(shadowOf(login).getNextStartedActivity());

        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) login.findViewById(R.id.loginPassword)).setText("demo1234");
        login.findViewById(R.id.submitButton).performClick();
        assertScreen(MainActivity.class, awaitStarted(login));
    }

    @Test
    public void unknownFacebookUserRegistersThenLogsIn() throws Exception {
        facebookSession();
        ctx.preferences.edit().putString("login_id", "200000000000002").commit();
        Login login = start(Login.class);
        // What useLoginInformation sets from the Graph reply.
        login.facebookJson = new JSONObject().put("id", "200000000000002").put("first_name", "Fabio")
                .put("last_name", "Book").put("email", "fabio@icu.com.py");
        // Sets the registration flag and calls goFacebook directly instead of going through the
        // button and Graph reply.
        login.registrar = true;
        login.goFacebook(null);

        // peek waits for the start without taking it off the queue; the take happens on the next
        // line.
        waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).clearNextStartedActivities();
        assertScreen(Registrar.class, forResult.intent);
        // Registrar is told that the account comes from Facebook.
        assertEquals("FACEBOOK", forResult.intent.getStringExtra("login_tipo"));

        Registrar registrar = start(Registrar.class, forResult.intent);
        // The registration form is filled from facebookJson.
        assertEquals("Fabio", ((EditText) registrar.findViewById(R.id.registrarNombre)).getText().toString());
        assertEquals("Book", ((EditText) registrar.findViewById(R.id.registrarApellido)).getText().toString());
        assertEquals("fabio@icu.com.py", ((EditText) registrar.findViewById(R.id.registrarEmail)).getText().toString());
        registrar.findViewById(R.id.crearCuentaButton).performClick();
        waitUntil(registrar::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(registrar).getResultCode());
        Intent result = shadowOf(registrar).getResultIntent();
        // Registrar returns the Facebook id as login_id for Login to use.
        assertEquals("200000000000002", result.getStringExtra("login_id"));

        // Handing the result back logs the new user in and stores login_id.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        Intent next = awaitStarted(login);
        assertScreen(MainActivity.class, next);
        assertEquals("Fabio Book", next.getStringExtra("nombre"));
        assertEquals("200000000000002", ctx.preferences.getString("login_id", ""));
        // A token-free Facebook login for that id now returns the new account's e-mail, which
        // shows that the account was created.
        assertEquals("fabio@icu.com.py", api("POST", "api/oauth/login-fb",
                new JSONObject().put("facebook_id", "200000000000002"), null).getJSONObject("data").getString("email"));
    }

    @Test
    public void forgetPasswordOpensTheRecoveryPage() {
        Login login = start(Login.class);
        login.findViewById(R.id.forgetPasswordButton).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        // The recovery page is the server URL plus "recuperar-cuenta", opened with ACTION_VIEW.
        assertEquals(ctx.serverUrl + "recuperar-cuenta", next.getDataString());
    }
}
