/*
 * A transparent activity shown over a product that arrives as the "producto_json" extra. The
 * toggle button's image reflects the "estado" of the first element of
 * "listas_producto_collection": ABIERTO shows the mark image, and TACHADO shows the unmark image.
 * Any button wired to popUpAction returns RESULT_OK with the unchanged producto_json and the
 * pressed view's tag as "action", leaving the caller to act on it.
 */
package py.com.mambo.icu.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.R;

public class ItemPopUp extends AppCompatActivity {
    ImageButton marcarDesmarcarButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_pop_up);
        marcarDesmarcarButton = findViewById(R.id.marcarDesmarcarButton);
        // The transparent window background lets the screen underneath show around the popup
        // layout.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        changeButtonByEstado();
    }
    void changeButtonByEstado(){
        try {
            JSONObject json_obj = new JSONObject(getIntent().getStringExtra("producto_json"));
            JSONArray listasProductosCollection = json_obj.getJSONArray("listas_producto_collection");
            // Only the first list entry is read. An empty array or a missing key throws and is
            // caught, and the button keeps the image and tag from its layout.
            String estado = listasProductosCollection.getJSONObject(0).getString("estado");
            switch (estado){
                case "ABIERTO":
                    marcarDesmarcarButton.setImageResource(R.drawable.popup_marcar_button_res);
                    break;
                case "TACHADO":
                    marcarDesmarcarButton.setImageResource(R.drawable.desmarcar_button_res);
                    break;
            }
            // Set after the switch, so popUpAction reports "toggle" for this button whatever the
            // estado; an estado other than the two cases keeps the layout image.
            marcarDesmarcarButton.setTag("toggle");

        }catch (JSONException je){
            je.printStackTrace();
        }
    }
    public void popUpAction(View v){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("producto_json",getIntent().getStringExtra("producto_json"));
        resultIntent.putExtra("action",v.getTag().toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    public void closeItemPopUp(View v){
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }
}
