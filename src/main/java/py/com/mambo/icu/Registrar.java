/*
 * Collects a new account's first name, last name, email and password, and posts them to the
 * registration endpoint. When started with a "login_tipo" extra, it fills the name and email
 * fields from Facebook profile JSON, dims and locks both password fields and keeps the profile id
 * as login_id. crearCuenta runs verificarCompleto and then a password-match check before showing
 * the overlay and sending. When the server reports success, successListener stores the access
 * token, the full name and the user JSON in preferences, then finishes with RESULT_OK and returns
 * login_id. The terms popup is shown each time the activity is created.
 */
package py.com.mambo.icu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;
import py.com.mambo.icu.ui.CondicionesPopup;

public class Registrar extends AppCompatActivity {

    EditText registrarContrasena;
    EditText confirmarContra;
    EditText nombreET;
    EditText apellidoET;
    EditText emailET;

    /**
     * Sent as login_tipo; it stays "EMAIL" unless the launching intent supplies another value.
     */
    String loginTipo="EMAIL";
    CondicionesPopup condicionesPopUp;

    /**
     * Facebook profile id when the form is prefilled; empty text for an email sign-up.
     */
    String login_id="";

    Ctx ctx;
    RelativeLayout overlayLayout;

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrar);

        ctx = CtxSingleton.getInstance().ctx;

        registrarContrasena = findViewById(R.id.registrarContrasena);
        confirmarContra = findViewById(R.id.registrarConfirmar);
        nombreET=findViewById(R.id.registrarNombre);
        apellidoET=findViewById(R.id.registrarApellido);
        emailET=findViewById(R.id.registrarEmail);
        overlayLayout = findViewById(R.id.overlay);

        initListeners();

        condicionesPopUp = new CondicionesPopup(this);
        // The terms popup opens on every onCreate, including after the activity is recreated.
        condicionesPopUp.show();

        if(getIntent().hasExtra("login_tipo")){
            loginTipo=getIntent().getStringExtra("login_tipo");
            // The mere presence of login_tipo triggers reading the "facebook" extra, whatever its
            // value.
            loadFacebookInfo();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void ShowHidePass(View view){

        // A field counts as masked only when its method is the shared PasswordTransformationMethod
        // instance; a masked field switches to plain text with the open-eye icon, and any other
        // state is masked again.
        if(registrarContrasena.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
            ((ImageView)(view)).setImageResource(R.drawable.ic_visibility);

            //Show Password
            registrarContrasena.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else{
            ((ImageView)(view)).setImageResource(R.drawable.ic_visibility_off);

            //Hide Password
            registrarContrasena.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void ShowHidePassConfirmar(View view){

        // Same toggle as ShowHidePass, applied to the confirmation field.
        if(confirmarContra.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
            ((ImageView)(view)).setImageResource(R.drawable.ic_visibility);

            //Show Password
            confirmarContra.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else{
            ((ImageView)(view)).setImageResource(R.drawable.ic_visibility_off);

            //Hide Password
            confirmarContra.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    public void crearCuenta(View view){

        // Completeness is checked before the match, so an empty confirmation field is reported as
        // missing, not as a mismatch.
        if(!verificarCompleto())
            return;

        // In Facebook mode both password fields are empty and equal, so this check passes.
        if(!confirmarContra.getText().toString().equals(registrarContrasena.getText().toString())){
            ctx.displaySimpleInfoDialog(this,"Contraseñas no coinciden");
            return;
        }

        // Shown only after validation passes; a rejection or the retry limit hides it again.
        overlayLayout.setVisibility(View.VISIBLE);

        JSONObject postData=new JSONObject();
        try {

            postData.put("nombre",nombreET.getText().toString());
            postData.put("apellido",apellidoET.getText().toString());
            postData.put("email",emailET.getText().toString());
            postData.put("password",registrarContrasena.getText().toString());
            postData.put("password_confirmation", confirmarContra.getText().toString());
            postData.put("login_id", login_id);
            postData.put("login_tipo", loginTipo);

            // POST; the response is handled by successListener.
            ctx.sendDataJson("api/registrar", postData, successListener, customObjectListeners, 0, "post");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    boolean verificarCompleto(){

        // Each failed check overwrites faltante, so with several empty fields the dialog names
        // only the last one checked: empty nombre and email gives "Favor completar email".
        String faltante="";

        if(!verificarEditText(nombreET))
            faltante="nombre";

        if(!verificarEditText(apellidoET))
            faltante="apellido";

        if(!verificarEditText(emailET))
            faltante="email";

        if(!verificarEditText(registrarContrasena))
            faltante="contraseña";

        if(!verificarEditText(confirmarContra))
            faltante="confirmar contraseña";

        if(faltante.length()>0) {
            ctx.displaySimpleInfoDialog(this,"Favor completar "+faltante);
            return false;
        }
        return true;
    }

    boolean verificarEditText(EditText editText){
        // A field is missing only when it is blank after trimming and fully opaque; "   " at alpha
        // 1 fails, while the password fields dimmed to 0.1 in Facebook mode always pass.
        if(editText.getText().toString().trim().equals("") && editText.getAlpha()==1)
            return false;

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    void initListeners() {
        successListener=new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {

                try {
                    // If "success" is missing, the exception is caught and the code still goes on
                    // to check "data".
                    boolean success=responseJsonObject.getBoolean("success");

                    if(!success) {
                        // The overlay is hidden here only on rejection; on success the activity
                        // finishes instead.
                        overlayLayout.setVisibility(View.GONE);
                        ctx.displaySimpleInfoDialog(Registrar.this, responseJsonObject.getString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //Login success
                if(responseJsonObject.has("data")) {

                    try {
                        // "data" is read as text and parsed into its own JSONObject.
                        JSONObject dataJson = new JSONObject(responseJsonObject.getString("data"));

                        // Saves the token, the name and surname joined by a space, and the whole
                        // user JSON; apply() writes in the background.
                        ctx.preferences.edit()
                                .putString("accessToken",dataJson.getString("accessToken"))
                                .putString("nombre",dataJson.getString("nombre")+" "+dataJson.getString("apellido"))
                                .putString("usuario_json", dataJson.toString())
                                .apply();

                        Toast.makeText(Registrar.this, dataJson.getString("nombre") + " " + dataJson.getString("apellido") + " tu registro se realizó satisfactoriamente!", Toast.LENGTH_LONG).show();

                        Intent resultIntent=new Intent();
                        // The caller gets back login_id, which is empty for an email sign-up.
                        resultIntent.putExtra("login_id", login_id);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        customObjectListeners=new CustomObjectListeners();
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                // Once retries run out, the overlay is hidden and "Sin Internet" is shown; nothing
                // is resent.
                overlayLayout.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(Registrar.this,"Sin Internet");
            }
        });
    }

    void loadFacebookInfo(){
        try {
            // The profile needs first_name, last_name, email and id. "id" is read last, so any
            // missing key stops here with login_id still empty and only the earlier fields filled.
            JSONObject jsonObject=new JSONObject(getIntent().getStringExtra("facebook"));

            nombreET.setText(jsonObject.getString("first_name"));

            apellidoET.setText(jsonObject.getString("last_name"));

            emailET.setText(jsonObject.getString("email"));

            // Dimming to 0.1 also exempts these fields from verificarEditText, so empty passwords
            // pass validation.
            registrarContrasena.setFocusable(false);
            registrarContrasena.setAlpha(0.1f);

            confirmarContra.setFocusable(false);
            confirmarContra.setAlpha(0.1f);

            // Taps on the locked fields only show a toast.
            registrarContrasena.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(Registrar.this, "No es necesario al ingresar con Facebook", Toast.LENGTH_SHORT).show();
                }
            });

            confirmarContra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(Registrar.this, "No es necesario al ingresar con Facebook", Toast.LENGTH_SHORT).show();
                }
            });

            login_id=jsonObject.getString("id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
