package py.com.mambo.icu.system;

/**
 * Callbacks handed to Ctx.sendDataJson besides its success listener.
 */
public class CustomObjectListeners {

    /**
     * Called once every try of a request has failed.
     */
    public interface VolleyListener {
        void onRetryLimitReached();
    }

    VolleyListener volleyListener;

    public void setVolleyListener(VolleyListener volleyListener) {
        this.volleyListener = volleyListener;
    }
}
