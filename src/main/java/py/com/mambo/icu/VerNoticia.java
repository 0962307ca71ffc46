/*
 * Shows one news item passed as JSON in the "noticia_model" extra: title, image, a date-stamped
 * HTML body and an optional PDF attachment. onCreate parses the extra and loads the image from
 * ctx.serverUrl plus the item's relative path. It then renders the body in a WebView, prefixed
 * with a formatted date paragraph. descargarPDF reads the noticiaModel that onCreate parsed.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Picasso;

import org.joda.time.DateTime;

import py.com.mambo.icu.models.Noticia;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

public class VerNoticia extends AppCompatActivity {

    Ctx ctx;
    Noticia noticiaModel;
    ImageButton verPdfButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_noticia);
        // Makes the window background transparent, so only the layout's own views are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        verPdfButton = findViewById(R.id.verPdfButton);
        ctx = CtxSingleton.getInstance().ctx;
        try {
            ObjectMapper mapper = new ObjectMapper();
            noticiaModel = mapper.readValue(
                    getIntent().getStringExtra("noticia_model"),
                    Noticia.class
            );
            TextView textView = findViewById(R.id.tituloNoticiaTextView);
            textView.setText(noticiaModel.getTitle());
            ImageView imageView = findViewById(R.id.noticiaImageView);
            Picasso.get().load(ctx.serverUrl + noticiaModel.getImageUrl()).into(imageView);
            WebView contentWebView = findViewById(R.id.contentWebView);
            contentWebView.getSettings().setJavaScriptEnabled(true);
            // createdAt is parsed with one formatter and printed with another, converting the
            // server timestamp into the display style used for news.
            DateTime dateTime = ctx.jodaDateTimeFormatter.parseDateTime(noticiaModel.getCreatedAt());
            String datePara = "<p style=\"font-size: 12px; color: #047BC1;\">" + ctx.jodaNewsFormatter.print(dateTime) + "</p>";
            String html = noticiaModel.getContent();
            // The date paragraph is placed before the content so it appears above it. Both the
            // base URL and the history URL are empty strings.
            contentWebView.loadDataWithBaseURL("", datePara + html, "text/html", "UTF-8", "");
            Log.d("PDF", "" + noticiaModel.getPdfLink());
            // Dim the PDF button when the news item has no attachment
            if (noticiaModel.getPdfLink() == null || noticiaModel.getPdfLink().equals("") || noticiaModel.getPdfLink().equals("null")) {
                // Half opacity only signals the missing file. The button stays clickable, and
                // descargarPDF repeats the same three checks, including the literal string "null",
                // to show a toast instead.
                verPdfButton.setAlpha(0.5f);
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            ctx.displaySimpleInfoDialog(VerNoticia.this, "No se pudo obtener la información");
        }
    }

    public void goBack(View view) {
        finish();
    }

    public void descargarPDF(View view) {
        if (noticiaModel.getPdfLink() == null || noticiaModel.getPdfLink().equals("") || noticiaModel.getPdfLink().equals("null")) {
            Toast.makeText(VerNoticia.this, "No hay archivo adjunto", Toast.LENGTH_LONG).show();
        } else {
            // Builds the address by plain concatenation of ctx.serverUrl and the stored link, then
            // hands it to whatever app handles ACTION_VIEW for that URI.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.serverUrl+noticiaModel.getPdfLink()));
            startActivity(browserIntent);
        }
    }
}
