/*
 * Shows the summed total of one month's product records fetched from the server, and lets the user
 * step between the current month and the month before. onCreate binds the views, builds the shared
 * listeners and sets the month cursor to today. onResume and monthModifier both call getData,
 * which shows the overlay and requests that month's records. successListener hides the overlay,
 * stores the parsed records and writes their filtered sum. verDetalle later forwards whatever
 * registrosProductoArray holds at that moment.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.LocalDate;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.models.RegistroProducto;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class FormacionContinua extends AppCompatActivity {

    Ctx ctx;

    RelativeLayout overlayLayout;

    CustomObjectListeners customObjectListeners;
    Response.Listener<JSONObject> successListener;

    /**
     * Replaced as a whole on each successful response; it starts empty, so verDetalle before the
     * first response forwards an empty list.
     */
    List<RegistroProducto> registrosProductoArray = new ArrayList<>();

    TextView totalSumTextView;

    String cantMes;

    /**
     * Month cursor; only its year and month feed the request path.
     */
    LocalDate globalDateTime;

    ImageButton prevButton, nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formacion_continua);

        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content), this);

        overlayLayout = findViewById(R.id.overlay);

        prevButton = findViewById(R.id.prevButton);
        nextButton = findViewById(R.id.nextButton);
        totalSumTextView = findViewById(R.id.totalSumTextView);

        // The screen opens on the current month, so there is no later month to move to until the
        // user steps back.
        nextButton.setEnabled(false);
        nextButton.setAlpha(0.5f);

        // Joda time-zone data must be loaded before the LocalDate below is created.
        JodaTimeAndroid.init(this);

        initListeners();

        globalDateTime = new LocalDate();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching on every resume refreshes the total when the user comes back from another
        // screen.
        getData();
    }

    void initListeners(){

        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject responseJsonObject) {
                // Hidden first so that every outcome, including the early return on a failure
                // flag, clears the overlay.
                overlayLayout.setVisibility(View.GONE);

                try {
                    // On a server-side failure the message is shown, and the previous list and
                    // total stay as they were.
                    if (!responseJsonObject.getBoolean("success")) {
                        ctx.displaySimpleInfoDialog(FormacionContinua.this, responseJsonObject.getString("message"));
                        return;
                    }

                    ObjectMapper mapper = new ObjectMapper();

                    // The TypeReference keeps the generic element type so Jackson builds
                    // RegistroProducto objects rather than plain maps.
                    registrosProductoArray = mapper.readValue(responseJsonObject.getJSONArray("data").toString(),new TypeReference<List<RegistroProducto>>() { });

                    // Only records with a total price above 10 count towards the sum
                    int total = registrosProductoArray.stream()
                            .filter(e -> e.getTotalPrice() > 10)
                            .mapToInt(i -> i.getTotalPrice())
                            .sum();
                    // Example: prices 5, 12 and 30 give 12 + 30 = 42, because 5 is filtered out.
                    totalSumTextView.setText(ctx.numberToStringNoDecimal(total));

                } catch (JSONException e) {
                    // A missing key or unparsable data is only logged, and the earlier total and
                    // list remain on screen.
                    e.printStackTrace();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();

        // Runs once retries are exhausted; it hides the overlay and informs the user without
        // retrying again.
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);

                ctx.displaySimpleInfoDialog(FormacionContinua.this, "Sin Internet");
            }
        });
    }

    void getData(){
        overlayLayout.setVisibility(View.VISIBLE);

        // getMonthOfYear is 1-based and not zero-padded, so month 3 produces a path ending in
        // "/3". The request sends an empty JSON body with the "get" method.
        ctx.sendDataJson("api/registros_producto/" + globalDateTime.getYear() + "/" + globalDateTime.getMonthOfYear(),  new JSONObject(),
                successListener, customObjectListeners, 0, "get");
    }

    /**
     * The button's tag holds the step as text. After -1 the previous button is disabled and the
     * next enabled; any other value does the reverse. This limits movement to the current month
     * and the one before it, and each step reloads.
     */
    public void monthModifier(View v){
        int variant = Integer.parseInt(v.getTag().toString());

        globalDateTime = globalDateTime.plusMonths(variant);

        if(variant == -1){
            prevButton.setAlpha(0.5f);
            prevButton.setEnabled(false);

            nextButton.setAlpha(1f);
            nextButton.setEnabled(true);
        }
        else{
            prevButton.setAlpha(1f);
            prevButton.setEnabled(true);

            nextButton.setAlpha(0.5f);
            nextButton.setEnabled(false);
        }

        getData();
    }

    public void verDetalle(View v){
        Intent intent = new Intent(this, VerDetalle.class);

        // Sends the string form of the records currently held, not a JSON serialisation of them.
        intent.putExtra("registros_productos_array", registrosProductoArray.toString());

        startActivity(intent);
    }

    public void registrarSet(View v){
        // Opens the selection screen without passing any extras.
        Intent intent = new Intent(FormacionContinua.this, SeleccionarSET.class);

        startActivity(intent);
    }
}
