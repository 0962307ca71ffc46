/*
 * Signs the user in by email and password or through Facebook, posting to the backend with
 * ctx.sendDataJson and sending every login reply to the one shared successListener. A successful
 * reply goes to saveData, which maps it to a User, stores it in UserData and preferences,
 * registers the push token and opens MainActivity. The registrar flag records which path made the
 * last request: email login clears it and the Facebook Graph callback sets it, so a failed reply
 * either shows the server message or opens Registrar with the Facebook profile. Registrar's result
 * returns through onActivityResult, which retries the Facebook login with the id it returns.
 */
package py.com.mambo.icu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import py.com.mambo.icu.MyApp.UserData;
import py.com.mambo.icu.models.User;
import py.com.mambo.icu.system.Ctx;
import py.com.mambo.icu.system.CtxSingleton;
import py.com.mambo.icu.system.CustomObjectListeners;

public class Login extends AppCompatActivity {

    RelativeLayout overlayLayout;
    ProgressBar progressBar;
    Ctx ctx;
    EditText emailEditText;
    EditText passwordEditText;
    Response.Listener<JSONObject> successListener;
    CustomObjectListeners customObjectListeners;
    CallbackManager callbackManager;
    /**
     * Profile object from the most recent Graph /me callback, passed to Registrar as a string when
     * that Facebook login is rejected.
     */
    JSONObject facebookJson;
    /**
     * Chooses what a failed login reply does: true opens registration, false shows the server
     * message; goFacebook and onActivityResult leave it unchanged.
     */
    boolean registrar = false;
    /**
     * Request code for the Registrar launched from successListener, matched again in
     * onActivityResult.
     */
    int REGISTRAR_FACEBOOK = 38795;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Shared helper from the singleton, used here for dialogs, preferences, the keyboard and
        // every request.
        ctx=CtxSingleton.getInstance().ctx;
        emailEditText=findViewById(R.id.loginEmail);
        passwordEditText=findViewById(R.id.loginPassword);
        overlayLayout=findViewById(R.id.overlay);
        progressBar=findViewById(R.id.progressBar);
        inicializar();
    }

    //region inicializar
    void initListeners()
    {
        // Used by the email, Facebook and post-registration login requests alike, so its branches
        // must cover all three.
        successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject responseJsonObject) {
                Log.e("login res", responseJsonObject.toString());
                overlayLayout.setVisibility(View.GONE);
                try {
                    // getBoolean throws JSONException when "success" is missing or not a boolean,
                    // which sends control to the catch below.
                    if(!responseJsonObject.getBoolean("success"))
                    {
                        // Only a Facebook attempt that the server rejects leads to registration,
                        // carrying the Graph profile and the login type.
                        if(registrar) {
                            Intent i = new Intent(getApplicationContext(), Registrar.class);
                            i.putExtra("facebook", facebookJson.toString());
                            i.putExtra("login_tipo", "FACEBOOK");
                            startActivityForResult(i, REGISTRAR_FACEBOOK);
                        }
                        else
                            ctx.displaySimpleInfoDialog(Login.this,responseJsonObject.getString("message"));
                    }
                    else
                    {
                        saveData(responseJsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Even without a readable "success" key, saveData is tried; if "data" is
                    // missing, saveData shows its own error dialog.
                    saveData(responseJsonObject);
                }


            }
        };

        customObjectListeners = new CustomObjectListeners();
        // Runs once the request gives up retrying; it hides both overlay and progress bar because
        // no reply will arrive.
        customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
            @Override
            public void onRetryLimitReached() {
                overlayLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                ctx.displaySimpleInfoDialog(Login.this, "Sin Internet");
            }
        });
    }

    void initFacebook()
    {
        // Must exist before onActivityResult forwards results to it; inicializar creates it from
        // onCreate.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("Success", loginResult.getAccessToken().toString());
                        useLoginInformation(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(Login.this, "Facebook cancelado", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(Login.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

    }

    //endregion


    void saveData(JSONObject responseJsonObject)
    {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // The "data" object is turned back into text and parsed by Jackson into a User.
            User theUser= objectMapper.readValue(responseJsonObject.get("data").toString(), User.class);
            UserData.setUser(theUser);
            // The user id is stored as a string, e.g. 42 becomes "42".
            ctx.preferences.edit().putString("usuario_id", String.valueOf(theUser.getUserId())).apply();
            UserData.setIsLoggedIn(true);
            UserData.setVersionDB("bd_v1");
            String nombre=theUser.getFirstname() + " " + theUser.getLastname();
            // Starts an asynchronous token request whose callback still runs after this Activity
            // finishes below.
            registerToken();
            Intent i=new Intent(getApplicationContext(), MainActivity.class);
            i.putExtra("nombre", nombre);
            startActivity(i);
            // Removes Login from the back stack, so Back from MainActivity does not return here.
            finish();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            ctx.displaySimpleInfoDialog(this, "No se pudo obtener los datos");
        } catch (JSONException e) {
            e.printStackTrace();
            ctx.displaySimpleInfoDialog(this, "No se pudo obtener los datos");
        }
    }

    public void saveName(View v)
    {
        ctx.hideKeyboard(this);
        String email=emailEditText.getText().toString().replaceFirst("\\s+$","" );
        String password=passwordEditText.getText().toString().replaceFirst("\\s+$","" );

        // A field holding only spaces is empty after trimming and is rejected here.
        if(email.isEmpty()||password.isEmpty())
        {
            ctx.displaySimpleInfoDialog(this, "Debe completar ambos campos para loguearse");
            return;
        }
        // Sent as "0" when the package lookup fails.
        String version="0";
        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    getPackageName(), 0);
            version=info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("email", email);
            postdata.put("password", password);
            postdata.put("version_app", version);
            postdata.put("info_cel", ctx.getDeviceSuperInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        overlayLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // Cleared so a rejected email login shows the server message rather than opening
        // registration.
        registrar = false;
        ctx.sendDataJson("api/oauth/login", postdata, successListener, customObjectListeners, 0, "post");
    }


    void registerToken()
    {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure nothing is stored or sent; the token is only retried on a
                        // later login.
                        if (!task.isSuccessful()) {
                            Log.w("token", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();

                        // Log and save
                        Log.d("token", "token encontrado");
                        // The token is saved locally before it is sent to the server, so it stays
                        // stored even if the post fails.
                        ctx.preferences.edit().putString("token", token).apply();

                        JSONObject postdata = new JSONObject();
                        try {
                            postdata.put("token", token);
                            // These local listeners shadow the login ones, so the save_token reply
                            // is only logged and cannot trigger saveData again.
                            Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject responseJsonObject) {
                                    Log.e("token_res", responseJsonObject.toString());
                                }
                            };
                            CustomObjectListeners customObjectListeners = new CustomObjectListeners();
                            customObjectListeners.setVolleyListener(new CustomObjectListeners.VolleyListener() {
                                @Override
                                public void onRetryLimitReached() {
                                    Toast.makeText(Login.this, "Sin internet", Toast.LENGTH_SHORT).show();
                                }
                            });
                            ctx.sendDataJson("api/oauth/save_token", postdata, successListener, customObjectListeners, 0, "post");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    void inicializar() {
        initListeners();
        initFacebook();
        final ImageButton submitButton=findViewById(R.id.submitButton);
        // Pressing Done on the password keyboard clicks the submit button, so both act the same
        // way.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId== EditorInfo.IME_ACTION_DONE)
                {
                    submitButton.performClick();
                    return true;
                }
                return false;

            }
        });

    }

    public void forgetPassword(View view) {
        // Opens the account recovery page in a browser, built from ctx.serverUrl followed by the
        // fixed path.
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(ctx.serverUrl+"recuperar-cuenta")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from registering a new Facebook user: log in with the returned id
        if(requestCode==REGISTRAR_FACEBOOK && resultCode==RESULT_OK)
        {
            String loginId=data.getStringExtra("login_id");
            // An empty id ends handling here, so no login request is sent and the Facebook SDK is
            // not given this result.
            if(loginId.isEmpty())
                return;
            // Kept so that goFacebook can log in again with it while the Facebook token is still
            // valid.
            ctx.preferences.edit().putString("login_id", loginId).apply();
            JSONObject postdata = new JSONObject();
            try {
                postdata.put("facebook_id", loginId);
                // registrar keeps its earlier value, so the listener handles a rejection the same
                // way as the request before it.
                ctx.sendDataJson("api/oauth/login-fb", postdata, successListener, customObjectListeners, 0, "post");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Forwarded for every request code so the Facebook SDK receives its own login result and
        // calls the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void goFacebook(View view) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Treated as logged in only when a token exists and has not expired.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        Log.e("logeado", isLoggedIn ? "si" : "no");
        if(isLoggedIn)
        {
            // Defaults to empty when onActivityResult never saved an id.
            String loginId=ctx.preferences.getString("login_id", "");
            JSONObject postdata = new JSONObject();
            try {
                postdata.put("facebook_id", loginId);
                ctx.sendDataJson("api/oauth/login-fb", postdata, successListener, customObjectListeners, 0, "post");
            } catch (JSONException e) {
                e.printStackTrace();
                LoginManager.getInstance().logOut();
            }
            return;
        }
        // Without a valid token the Facebook login screen opens; its result arrives through
        // callbackManager to onSuccess.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    public void goRegistrar(View view) {
        startActivity(new Intent(getApplicationContext(), Registrar.class));
    }

    private void useLoginInformation(AccessToken accessToken) {
        // The Graph /me request runs asynchronously; its callback keeps the profile and posts the
        // Facebook id.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                facebookJson = object;
                JSONObject postdata = new JSONObject();
                try {
                    postdata.put("facebook_id", object.getString("id"));
                    ctx.sendDataJson("api/oauth/login-fb", postdata, successListener, customObjectListeners, 0, "post");
                    // Set so a rejection opens Registrar with facebookJson; it is skipped if
                    // reading the id throws.
                    registrar = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Logging out of Facebook when the profile has no "id" makes the next tap
                    // start a new Facebook login.
                    LoginManager.getInstance().logOut();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Fields copied into facebookJson for the registration form.
        parameters.putString("fields", "id,name,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void verCondiciones(View view) {
        startActivity(new Intent(this, Condiciones.class));
    }

}
