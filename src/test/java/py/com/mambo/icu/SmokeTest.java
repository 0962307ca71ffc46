package py.com.mambo.icu;

import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.Test;

public class SmokeTest extends AppTestCase {
    @Test
    public void splashOpensLogin() throws Exception {
        Splash splash = start(Splash.class);
        Intent next = awaitStarted(splash);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        Login login = start(Login.class, next);
        assertNotNull(login.findViewById(R.id.loginEmail));
    }

    @Test
    public void splashLoggedInOpensMain() throws Exception {
        loginDemo();
        Splash splash = start(Splash.class);
        Intent next = awaitStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        assertTrue(((android.widget.TextView) main.findViewById(R.id.bienvenidoTextView)).getText().toString().contains("Demo"));
    }
}
