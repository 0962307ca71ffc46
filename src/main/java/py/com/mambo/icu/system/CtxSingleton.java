package py.com.mambo.icu.system;

/**
 * Holds the one Ctx of the app. MyApp sets ctx in its onCreate, before any screen or service runs.
 */
public class CtxSingleton {

    private static CtxSingleton instance;

    public Ctx ctx;

    public static synchronized CtxSingleton getInstance() {
        if (instance == null) {
            instance = new CtxSingleton();
        }
        return instance;
    }
}
