package py.com.mambo.icu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubServer;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

/**
 * Runs the app under Robolectric against a fresh backend stand-in on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;
    protected Ctx ctx;

    /** Android creates the providers that the manifest names before any screen; Robolectric leaves that to the test. */
    @Before
    @SuppressWarnings("unchecked")
    public void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    @Before
    public void startBackend() {
        server = StubServer.start(0);
        ctx = CtxSingleton.getInstance().ctx;
        ctx.serverUrl = "http://127.0.0.1:" + server.port() + "/";
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_CONTACTS);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** A server address on this machine where nothing listens. */
    protected String closedServer() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort() + "/";
        }
    }

    /** Runs the main looper until the condition holds, as the replies of Volley arrive on it. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** A request straight to the backend, as the app sends it; token may be null. */
    protected JSONObject api(String method, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ctx.serverUrl + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs the seeded user in at the backend and stores the session as Login does; returns the token. */
    protected String loginDemo() throws Exception {
        JSONObject user = api("POST", "api/oauth/login",
                new JSONObject().put("email", "demo@icu.com.py").put("password", "demo1234"), null)
                .getJSONObject("data");
        ctx.preferences.edit()
                .putString("usuario_json", user.toString())
                .putString("usuario_id", user.getString("id"))
                .putBoolean("logged_in", true)
                .commit();
        return user.getString("accessToken");
    }

    /** A current Facebook session for the seeded Facebook user, as the SDK keeps it after a login. */
    protected void facebookSession() {
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "123456789", "100000000000001",
                null, null, null, null, null, null, null));
    }

    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> activity) {
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The text of the newest CustomMessageDialog, or null when none is showing. */
    protected String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView text = dialog.findViewById(R.id.dialogoInfoTexto);
        return text == null ? null : text.getText().toString();
    }

    /** Waits for a CustomMessageDialog and returns its text. */
    protected String awaitDialog() {
        waitUntil(() -> dialogText() != null);
        String text = dialogText();
        assertNotNull(text);
        return text;
    }

    /** Waits for the activity to start another and returns that intent. */
    protected Intent awaitStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
