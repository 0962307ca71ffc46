/*
 * A transparent popup for a discarded product. Any button wired to popUpDescartarAction returns
 * RESULT_OK with the incoming "producto_json" extra unchanged and the pressed view's tag as
 * "action". closeItemPopUp finishes without setting a result, so the caller sees RESULT_CANCELED.
 */
package py.com.mambo.icu.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import py.com.mambo.icu.R;

public class ItemPopUpDescartado extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_pop_up_descartado);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    public void popUpDescartarAction(View v){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("producto_json",getIntent().getStringExtra("producto_json"));
        // Each button wired to this method needs a tag in the layout, or toString throws.
        resultIntent.putExtra("action",v.getTag().toString());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    public void closeItemPopUp(View v){
        finish();
    }
}
