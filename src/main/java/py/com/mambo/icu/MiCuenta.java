/*
 * Loads the signed-in user's profile from the server into an edit form and sends the edited
 * profile back with a PUT. Each resume calls initUsuario, which sends a GET for the user id stored
 * in preferences. One shared successListener handles both replies, and the guardado flag decides
 * whether a successful reply confirms a save or carries profile data for loadUsuario.
 * cambiarCuenta validates the form and converts the birth date from dd/MM/yyyy into ctx's date
 * format before sending. While a request is in flight, overlayLayout stays visible.
 */
package py.com.mambo.icu;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class MiCuenta extends AppCompatActivity {
    EditText registrarContrasena;
    EditText nombreET, apellidoET, aliasET, celularET, emailET;
    RadioButton femRB, masRB;
    EditText confirmarContra;
    EditText nacimientoEditText;
    Ctx ctx;

    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;

    RelativeLayout overlayLayout;

    /**
     * Set to true just before the PUT is sent and back to false when the GET is sent, so only the
     * reply to a save is handled as a save reply.
     */
    boolean guardado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_cuenta);
        ctx = CtxSingleton.getInstance().ctx;
        ctx.initDrawer(findViewById(android.R.id.content), MiCuenta.this);

        registrarContrasena = findViewById(R.id.registrarContrasena);
        confirmarContra = findViewById(R.id.registrarConfirmar);
        nombreET = findViewById(R.id.registrarNombre);
        apellidoET = findViewById(R.id.registrarApellido);
        aliasET = findViewById(R.id.registrarAlias);
        celularET = findViewById(R.id.registrarCelular);
        emailET = findViewById(R.id.registrarEmail);
        femRB = findViewById(R.id.femRB);
        masRB = findViewById(R.id.masRB);
        overlayLayout = findViewById(R.id.overlay);

        // Feminine is the default until loadUsuario sets the gender from the server.
        femRB.setChecked(true);

        initNacimiento();
        // The listeners must exist before onResume runs initUsuario, because every request passes
        // successListener and customObjectListeners.
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a successful reply overwrites whatever the fields hold with the
        // server's copy.
        initUsuario();
    }

    void initListeners() {
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                // Hidden on every reply, whether it succeeds or fails.
                overlayLayout.setVisibility(View.GONE);
                try {
                    boolean success = responseJsonObject.getBoolean("success");
                    if(success) {
                        if(guardado) {
                            Toast.makeText(MiCuenta.this, responseJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(MiCuenta.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }

                        // Reached only for a GET reply, because initUsuario cleared guardado.
                        loadUsuario(responseJsonObject.getJSONObject("data"));
                    }
                    else {
                        ctx.displaySimpleInfoDialog(MiCuenta.this, responseJsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // A missing key is only logged, and the form keeps whatever it already had.
                    e.printStackTrace();
                }
            }
        };

        customObjectListeners = new CustomObjectListeners();
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog to close is read from the clicked view's tag.
                        Dialog dialog = (Dialog)view.getTag();
                        dialog.dismiss();
                        // Retries with a GET, not the PUT, so after a failed save the form reloads
                        // from the server.
                        initUsuario();
                    }
                };
                ctx.displayActionDialog(MiCuenta.this, "Sin Internet", "Ok", listener);
            }
        });
    }

    void initUsuario() {
        guardado = false;
        overlayLayout.setVisibility(View.VISIBLE);

        // With no stored id, the path becomes "api/usuarios/" with nothing appended.
        String usuarioId = ctx.preferences.getString("usuario_id", "");
        ctx.sendDataJson("api/usuarios/" + usuarioId, new JSONObject(), successListener, customObjectListeners, 0, "get");
    }

    /**
     * Caches id, alias and the whole user JSON in preferences before filling the form. If a key is
     * missing, getString throws and the later fields are left unset.
     */
    void loadUsuario(JSONObject usuario) throws JSONException {
        SharedPreferences.Editor editor = ctx.preferences.edit();
        editor.putString("usuario_id", usuario.getString("id"));
        editor.putString("alias", usuario.getString("alias"));
        editor.putString("usuario_json", usuario.toString());
        editor.apply();

        nombreET.setText(usuario.getString("nombre"));
        apellidoET.setText(usuario.getString("apellido"));
        aliasET.setText(usuario.getString("alias"));
        celularET.setText(usuario.getString("celular"));
        emailET.setText(usuario.getString("email"));

        // The server date is read as yyyy-MM-dd and shown as dd/MM/yyyy, so "1990-05-17" becomes
        // "17/05/1990".
        DateTimeFormatter jodaDateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");

        DateTime dateTime;
        try {
            dateTime = jodaDateFormatter.parseDateTime(usuario.getString("fecha_nacimiento"));
        } catch (Exception e) {
            e.printStackTrace();
            // Text the first pattern rejects is parsed with ctx's shared formatter instead.
            dateTime = ctx.jodaDateTimeFormatter.parseDateTime((usuario.getString("fecha_nacimiento")));
        }

        final String fecha = fmt.print(dateTime);

        nacimientoEditText.setText(fecha);
        // Feminine is reset first, so any genero other than "MASCULINO" ends up as feminine.
        femRB.setChecked(true);
        if(usuario.getString("genero").equals("MASCULINO")) {
            masRB.setChecked(true);
        }
    }

    /**
     * Wires the birth-date field to open a date picker instead of taking typed input.
     */
    void initNacimiento() {
        nacimientoEditText = findViewById(R.id.registrarNacimiento);

        // Read once at setup, so the picker always opens on the date the screen was created, not
        // on the date in the field.
        Calendar myCalendar = Calendar.getInstance(TimeZone.getDefault());

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker mdatePicker, int year, int month, int day) {
                int y = mdatePicker.getYear();
                int m = mdatePicker.getMonth();
                int d = mdatePicker.getDayOfMonth();
                Calendar c = Calendar.getInstance();
                // The picker's months count from zero, as Calendar's do, so picking 17 May 1990
                // passes m=4 and is formatted as "17/05/1990".
                c.set(y,m,d);
                String myFormat = "dd/MM/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

                String regiFormatString = sdf.format(c.getTime());
                nacimientoEditText.setText(regiFormatString);
            }
        };

        nacimientoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ctx.hideKeyboard(MiCuenta.this);
                new DatePickerDialog(MiCuenta.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }


    /**
     * Toggles the password field between masked and plain text and swaps the eye icon to match. It
     * only checks whether the field currently uses the shared PasswordTransformationMethod
     * instance.
     */
    public void ShowHidePass(View view){

        if(registrarContrasena.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
            ((ImageView)(view)).setImageResource(R.drawable.ic_visibility);
            registrarContrasena.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else{
            ((ImageView)(view)).setImageResource(R.drawable.ic_visibility_off);
            registrarContrasena.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    /**
     * Does the same toggle for the confirmation field.
     */
    public void ShowHidePassConfirmar(View view){

        if(confirmarContra.getTransformationMethod().equals(PasswordTransformationMethod.getInstance())){
            ((ImageView)(view)).setImageResource(R.drawable.ic_visibility);
            confirmarContra.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else{
            ((ImageView)(view)).setImageResource(R.drawable.ic_visibility_off);
            confirmarContra.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

    }

    /**
     * Opens MainActivity explicitly before finishing, rather than only finishing.
     */
    public void goBack(View view) {
        Intent intent = new Intent(MiCuenta.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Checks run in this order: required fields, then password match, and only then does the
     * overlay appear and the PUT go out.
     */
    public void cambiarCuenta(View view) {
        if(!verificarCompleto()) return;

        // Two empty passwords count as matching, so the save goes ahead with empty password
        // values.
        if(!confirmarContra.getText().toString().equals(registrarContrasena.getText().toString())) {
            ctx.displaySimpleInfoDialog(this, "Contraseñas no coinciden");
            return;
        }

        overlayLayout.setVisibility(View.VISIBLE);

        // Only femRB is read, so anything other than feminine is sent as "MASCULINO".
        String genero = "MASCULINO";
        if(femRB.isChecked()) {
            genero = "FEMENINO";
        }

        String fecha = nacimientoEditText.getText().toString();

        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
        // Expects the dd/MM/yyyy text written by the picker or by loadUsuario. Other text makes
        // parseDateTime throw an IllegalArgumentException.
        DateTime dateTime = fmt.parseDateTime(fecha);

        final String fechaString = ctx.jodaDateTimeFormatter.print(dateTime);

        JSONObject cuentaJson = new JSONObject();
        try {
            cuentaJson.put("nombre", nombreET.getText().toString());
            cuentaJson.put("apellido", apellidoET.getText().toString());
            cuentaJson.put("alias", aliasET.getText().toString());
            // Keeps digits only, so "(0981) 123-456" is sent as "0981123456".
            cuentaJson.put("celular", celularET.getText().toString().replaceAll("[^0-9]", ""));
            cuentaJson.put("email", emailET.getText().toString());
            cuentaJson.put("fecha_nacimiento", fechaString);
            cuentaJson.put("genero", genero);
            cuentaJson.put("password", registrarContrasena.getText().toString());
            cuentaJson.put("password_confirmation", confirmarContra.getText().toString());

            String usuarioId = ctx.preferences.getString("usuario_id", "");

            guardado = true;
            ctx.sendDataJson("api/usuarios/" + usuarioId, cuentaJson, successListener, customObjectListeners, 0, "put");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each failed check overwrites text, so only the last missing field in this order is named.
     * With both nombre and email blank, the message is "Favor completar email".
     */
    boolean verificarCompleto() {
        String text = "";

        if(!verificarEditText(nombreET)) text = "nombre";
        if(!verificarEditText(apellidoET)) text = "apellido";
        if(!verificarEditText(aliasET)) text = "alias";
        if(!verificarEditText(celularET)) text = "celular";
        if(!verificarEditText(emailET)) text = "email";
        if(!verificarEditText(nacimientoEditText)) text = "fecha de nacimiento";

        if(text.length() > 0) {
            ctx.displaySimpleInfoDialog(this, "Favor completar " + text);
            return false;
        }

        return true;
    }

    boolean verificarEditText(EditText view) {
        // Whitespace-only text fails at full opacity ("   " is blank), but any field whose alpha
        // is not 1 passes even when empty.
        return !view.getText().toString().trim().equals("") || view.getAlpha() != 1;
    }
}
