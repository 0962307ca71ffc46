/*
 * A dialog that asks the user to accept the terms. Tapping the text opens the Condiciones
 * activity. Closing shows a toast and also finishes the host activity. Accepting stores
 * "condiciones" as true and a timestamp in "condiciones_fecha" in the Ctx preferences. Both image
 * buttons share closePopUpButton, which tells them apart by the tag set on each view, so the
 * layout must tag them "close" and "aceptar".
 */
package py.com.mambo.icu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import py.com.mambo.icu.Condiciones;
import py.com.mambo.icu.R;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;

public class CondicionesPopup extends Dialog {

    public Activity c;
    Ctx ctx;

    /**
     * Only the Activity constructor sets c and ctx, and the click handlers below use both.
     */
    public CondicionesPopup() {
        super(FacebookSdk.getApplicationContext());
    }
    public CondicionesPopup(Activity a) {
        super(a);
        this.c = a;
        ctx=CtxSingleton.getInstance().ctx;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_condiciones_popup);

        initButtons();

    }
    void initButtons(){
        TextView condicionesTextView = findViewById(R.id.condicionesTextView);
        condicionesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCondicionesIntent = new Intent(FacebookSdk.getApplicationContext(), Condiciones.class);
                // Started through the host activity c; the popup is not dismissed, so it is shown
                // again on return from Condiciones.
                c.startActivity(openCondicionesIntent);
            }
        });
        ImageButton closePopUpButton = findViewById(R.id.closeCondicionesButton);
        closePopUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopUpButton(v);
            }
        });
        ImageButton aceptarButton = findViewById(R.id.aceptarCondicionButton);
        aceptarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopUpButton(v);
            }
        });
    }
    public void closePopUpButton(View v){
        // A tag matching neither case does nothing, and a view with no tag throws on toString.
        switch (v.getTag().toString()){
            case "close":
                Toast.makeText(c,"Condiciones no aceptadas",Toast.LENGTH_SHORT).show();
                dismiss();
                // Declining also finishes the host activity, so the user cannot continue on that
                // screen without accepting.
                c.finish();
                break;
            case "aceptar":
                // apply() writes the flag and timestamp asynchronously; later reads of the same
                // preferences object still see them at once.
                ctx.preferences.edit().putBoolean("condiciones",true).putString("condiciones_fecha",ctx.getNowTimeStamp()).apply();
                dismiss();
                break;
        }

    }

}
