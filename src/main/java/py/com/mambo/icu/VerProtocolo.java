/*
 * Renders one drug protocol passed as JSON in the "protocolo_model" extra. The drug name goes into
 * a title view. The dose, administration, interactions and optional incompatibility text are
 * wrapped in section headings and shown as one HTML page in a WebView. Parsing and rendering run
 * in onResume, so they repeat every time the screen returns to the foreground; a parse failure
 * shows an info dialog instead.
 */
package py.com.mambo.icu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import py.com.mambo.icu.models.Protocolo;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

public class VerProtocolo extends AppCompatActivity {
    Ctx ctx;
    Protocolo protocoloModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_protocolo);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ctx = CtxSingleton.getInstance().ctx;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ObjectMapper mapper = new ObjectMapper();
            protocoloModel = mapper.readValue(
                    getIntent().getStringExtra("protocolo_model"),
                    Protocolo.class
            );
            TextView textView = findViewById(R.id.tituloProtocoloTextView);
            textView.setText(protocoloModel.getDrug());
            WebView contentWebView = findViewById(R.id.contentWebView);
            contentWebView.getSettings().setJavaScriptEnabled(true);
            // %s inserts each field as is, so any markup inside the field is rendered by the
            // WebView.
            String doseTitle = String.format("<h3 style=\"color:#5FA6DB; \">Dósis</h3>%s", protocoloModel.getDose());
            String administrationTitle = String.format("<br><h3 style=\"color:#5FA6DB; \">Administración</h3>%s", protocoloModel.getAdministration());
            String interactionsTitle = String.format("<br><h3 style=\"color:#5FA6DB; \">Interacciones</h3>%s", protocoloModel.getInteractions());
            Log.d("INCOMPATIBILITY", "" + protocoloModel.getIncompatibility());
            // The incompatibility section is left out when the value is null or the string "null".
            // An empty string still produces its heading.
            String incompatibility = protocoloModel.getIncompatibility() == null
                    || protocoloModel.getIncompatibility().equals("null") ? "" : String.format("<br><h3 style=\"color:#5FA6DB;\">Incompatibilidad en \"Y\"</h3>%s", protocoloModel.getIncompatibility());
            // White text on a dark blue body, with the sections in a fixed order: dose,
            // administration, interactions, then incompatibility when present.
            String html = String.format("<body style=\"color:white; background-color: rgb(0, 71, 111); \">%s%s%s%s</body>", doseTitle, administrationTitle, interactionsTitle, incompatibility);
            contentWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            ctx.displaySimpleInfoDialog(VerProtocolo.this, "No se pudo obtener la información");
        }
    }

    public void goBack(View view) {
        finish();
    }
}
