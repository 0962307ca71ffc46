/*
 * Home screen opened after login: it attaches the drawer through ctx, greets the user by the name
 * held in UserData, shows any push message passed in the intent, and each button opens another
 * screen. successListener and customObjectListeners give request handling for this screen: a reply
 * without success shows the server message, and exhausted retries show a "Sin Internet" dialog
 * with an Ok button.
 */
package py.com.mambo.icu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.MyApp.UserData;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class MainActivity extends AppCompatActivity
       {

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    Ctx ctx;
    TextView bienvenidoTextView;
    RelativeLayout overlayLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ctx=CtxSingleton.getInstance().ctx;
        // Attaches the navigation drawer to the Activity's root content view.
        ctx.initDrawer(findViewById(android.R.id.content), this);
        overlayLayout=findViewById(R.id.overlay);

        bienvenidoTextView=findViewById(R.id.bienvenidoTextView);
        initListeners();


        // A message passed under the "push" extra is shown once in an info dialog when the screen
        // is created.
        if (getIntent().hasExtra("push") ) {
            ctx.displaySimpleInfoDialog(this, getIntent().getStringExtra("push"));
        }

        // Relies on the User set by Login.saveData before this screen starts.
        bienvenidoTextView.setText("Bienvenido, "+ UserData.user().getFirstname()+" "+UserData.user().getLastname());

    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    public void nuevaLista(View view) {
        startActivity(new Intent(this, NuevaLista.class));
    }

    void initListeners(){
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                overlayLayout.setVisibility(View.GONE);
                try {
                    // A reply with success true does nothing beyond hiding the overlay; a missing
                    // "success" key is only logged.
                    if(!responseJsonObject.getBoolean("success"))
                    {
                        ctx.displaySimpleInfoDialog(MainActivity.this,responseJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        };

        customObjectListeners = new CustomObjectListeners();
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                // Dismisses the dialog stored in the clicked button's tag, so it depends on
                // displayActionDialog placing the Dialog there.
                View.OnClickListener listener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Dialog)v.getTag()).dismiss();
                    }
                };
                ctx.displayActionDialog(MainActivity.this,"Sin Internet","Ok",listener);
            }
        });
    }


    //region buttons function
    public void goToTutoriales(View view) {
        startActivity(new Intent(this, Tutoriales.class));
    }

    public void goToProtocolos(View view) {
        startActivity(new Intent(this, Protocolos.class));
    }

    public void goToNoticias(View view) {
        startActivity(new Intent(this, Noticias.class));
    }

    public void goToFormacionContinua(View view) {
        startActivity(new Intent(this, FormacionContinua.class));
    }
    //endregion

    public void goToContacto(View view) {
        startActivity(new Intent(this, Contacto.class));
    }
}
