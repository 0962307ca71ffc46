/*
 * A dialog that shows a message in one of two layouts, chosen by modo. In "info" mode, a single
 * close button runs the optional clickListener and then dismisses. In "action" mode, there is a
 * cancel button and an action button labelled with action. In action mode each button's tag is
 * this dialog, so caller listeners can reach the dialog through the clicked view and dismiss it
 * themselves. Any other modo sets no content view.
 */
package py.com.mambo.icu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import py.com.mambo.icu.R;

public class CustomMessageDialog extends Dialog {

    View.OnClickListener clickListener;
    View.OnClickListener cancelListener;
    public Activity c;
    public Dialog d;
    String message, action, modo;

    public CustomMessageDialog(Activity a, String message, String action, String modo, View.OnClickListener clickListener) {
        super(a);
        this.c=a;
        this.message=message;
        this.action=action;
        this.modo=modo;
        this.clickListener=clickListener;

    }
    public CustomMessageDialog(Activity a, String message, String action, String modo, View.OnClickListener clickListener, View.OnClickListener cancelListener) {
        super(a);
        this.c=a;
        this.message=message;
        this.action=action;
        this.modo=modo;
        this.clickListener=clickListener;
        this.cancelListener=cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Switching on a String throws a NullPointerException when modo is null.
        switch (modo){
            case "action":
                initActionDialog();

                break;
            case "info":
                initInfoDialog();
                break;
        }


    }
    void initInfoDialog(){
        setContentView(R.layout.activity_custom_message_dialog);
        TextView message_TextView=findViewById(R.id.dialogoInfoTexto);
        message_TextView.setText(message);
        Button closeButton = findViewById(R.id.dialogoInfoCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickListener is optional here and runs before the dialog is dismissed.
                if (clickListener!= null) clickListener.onClick(closeButton);
                dismiss();
            }
        });
    }
    void initActionDialog(){
        setContentView(R.layout.dialog_action);
        TextView message_TextView=findViewById(R.id.dialogoInfoTexto);
        message_TextView.setText(message);
        ImageButton cancelarButton = findViewById(R.id.actionCancelarButton);

        // The tag lets a caller-supplied cancelListener reach this dialog from the clicked view,
        // since that listener replaces the default dismiss.
        cancelarButton.setTag(this);
        cancelarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Replaces the listener set just above, so when a cancelListener is given, the dialog
        // closes only if that listener dismisses it.
        if(cancelListener!=null) cancelarButton.setOnClickListener(cancelListener);


        Button actionButton = findViewById(R.id.actionButton);
        actionButton.setText(action);
        actionButton.setTag(this);
        // No dismiss is attached here; the dialog stays open unless clickListener closes it, and a
        // null clickListener leaves the button doing nothing.
        actionButton.setOnClickListener(clickListener);
    }
}
