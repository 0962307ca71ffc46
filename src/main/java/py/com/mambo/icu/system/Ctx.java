package py.com.mambo.icu.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.login.LoginManager;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import py.com.mambo.icu.CondicionesMenu;
import py.com.mambo.icu.Contacto;
import py.com.mambo.icu.FormacionContinua;
import py.com.mambo.icu.GrupoFamiliar;
import py.com.mambo.icu.HistoricoConsumo;
import py.com.mambo.icu.ListasFinalizadas;
import py.com.mambo.icu.Login;
import py.com.mambo.icu.MainActivity;
import py.com.mambo.icu.MiCuenta;
import py.com.mambo.icu.MyApp.UserData;
import py.com.mambo.icu.Noticias;
import py.com.mambo.icu.Protocolos;
import py.com.mambo.icu.R;
import py.com.mambo.icu.Ranking;
import py.com.mambo.icu.Tutoriales;
import py.com.mambo.icu.room.AppDatabase;
import py.com.mambo.icu.ui.CustomMessageDialog;

/**
 * The app's shared context, created once by MyApp and reached through CtxSingleton: preferences,
 * server requests, dialogs, the navigation drawer, formatting and the local database.
 */
public class Ctx {

    /**
     * Tries per request in sendDataJson before the VolleyListener is told.
     */
    static final int MAX_INTENTOS = 3;

    public SharedPreferences preferences;
    // Ends in "/"; every caller appends a path like "api/tutoriales".
    public String serverUrl;
    public AppDatabase appDatabase;

    public DateTimeFormatter jodaDateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    public DateTimeFormatter jodaNewsFormatter = DateTimeFormat.forPattern("dd/MM/yyyy");
    public DateTimeFormatter jodaHumanDateTimeFormatter = DateTimeFormat.forPattern("dd/MM/yyyy HH:mm");

    RequestQueue requestQueue;

    public Ctx(Context context) {
        // The same file as the default shared preferences of the app.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        serverUrl = context.getString(R.string.server_url);
        requestQueue = Volley.newRequestQueue(context);
        appDatabase = Room.databaseBuilder(context, AppDatabase.class, "icu_db")
                .allowMainThreadQueries()
                .addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // Tables read by CustomSelectDialog and getDependienteMap, beside Room's Envio.
                        db.execSQL("CREATE TABLE IF NOT EXISTS productos (id INTEGER PRIMARY KEY, nombre TEXT, subnombre TEXT, descripcion TEXT, sintoma TEXT, patologia TEXT)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS cadenas (id INTEGER PRIMARY KEY, nombre TEXT)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS productos_cadenas (producto_id INTEGER, cadena_id INTEGER, precio TEXT)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS sucursales (id INTEGER PRIMARY KEY, cadena_id INTEGER, nombre TEXT)");
                        db.execSQL("CREATE TABLE IF NOT EXISTS dependientes (id INTEGER PRIMARY KEY, nombre TEXT, sucursal_id INTEGER)");
                    }
                })
                .build();
    }

    //region server
    /**
     * Sends jsonObject to serverUrl + url with the given method ("get", "post", "put" or "delete")
     * and the stored user's accessToken as a Bearer token. The reply goes to listener. On a Volley
     * error the request is sent again, up to MAX_INTENTOS tries in all (intento counts from 0);
     * after the last one customObjectListeners' VolleyListener gets onRetryLimitReached.
     */
    public void sendDataJson(final String url, final JSONObject jsonObject, final Response.Listener<JSONObject> listener,
                             final CustomObjectListeners customObjectListeners, final int intento, final String method) {
        int requestMethod;
        switch (method) {
            case "post":
                requestMethod = Request.Method.POST;
                break;
            case "put":
                requestMethod = Request.Method.PUT;
                break;
            case "delete":
                requestMethod = Request.Method.DELETE;
                break;
            default:
                // Volley sends no body with GET.
                requestMethod = Request.Method.GET;
                break;
        }

        JsonObjectRequest request = new JsonObjectRequest(requestMethod, serverUrl + url, jsonObject, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (intento + 1 < MAX_INTENTOS) {
                            sendDataJson(url, jsonObject, listener, customObjectListeners, intento + 1, method);
                        } else {
                            customObjectListeners.volleyListener.onRetryLimitReached();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + getAccessToken());
                return headers;
            }
        };
        requestQueue.add(request);
    }

    /**
     * The key "accessToken" of the user JSON stored in "usuario_json"; empty when there is none.
     */
    String getAccessToken() {
        try {
            return new JSONObject(preferences.getString("usuario_json", "")).optString("accessToken");
        } catch (JSONException e) {
            return "";
        }
    }
    //endregion

    //region dialogs
    public void displaySimpleInfoDialog(Activity activity, String message) {
        new CustomMessageDialog(activity, message, "", "info", null).show();
    }

    /**
     * Info dialog whose close button runs listener before dismissing.
     */
    public void displaySimpleInfoDialogWithAction(Activity activity, String message, View.OnClickListener listener) {
        new CustomMessageDialog(activity, message, "", "info", listener).show();
    }

    /**
     * Action dialog. The action button gets the dialog as its tag and does not dismiss by itself.
     */
    public void displayActionDialog(Activity activity, String message, String action, View.OnClickListener listener) {
        new CustomMessageDialog(activity, message, action, "action", listener).show();
    }

    /**
     * Action dialog whose cancel button runs cancelListener (which must dismiss the dialog, its tag).
     */
    public void displayActionCancelDialog(Activity activity, String message, String action, View.OnClickListener listener,
                                          View.OnClickListener cancelListener) {
        new CustomMessageDialog(activity, message, action, "action", listener, cancelListener).show();
    }
    //endregion

    //region drawer
    /**
     * Wires the navigation drawer found in root: menuButton opens it, each menu entry closes it and
     * opens its screen (nothing is started for the screen already shown), menuCerrarSesion logs out.
     */
    public void initDrawer(View root, final Activity activity) {
        final DrawerLayout drawerLayout = root.findViewById(R.id.drawerLayout);
        root.findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        setMenuItem(root, R.id.menuInicio, MainActivity.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuTutoriales, Tutoriales.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuProtocolos, Protocolos.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuNoticias, Noticias.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuFormacionContinua, FormacionContinua.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuContacto, Contacto.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuMiCuenta, MiCuenta.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuCondiciones, CondicionesMenu.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuListasFinalizadas, ListasFinalizadas.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuHistoricoConsumo, HistoricoConsumo.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuRanking, Ranking.class, drawerLayout, activity);
        setMenuItem(root, R.id.menuGrupoFamiliar, GrupoFamiliar.class, drawerLayout, activity);

        root.findViewById(R.id.menuCerrarSesion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                logout(activity);
            }
        });
    }

    void setMenuItem(View root, int menuId, final Class<?> screen, final DrawerLayout drawerLayout, final Activity activity) {
        root.findViewById(menuId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                if (activity.getClass() != screen) {
                    activity.startActivity(new Intent(activity, screen));
                }
            }
        });
    }

    /**
     * Clears the session, ends the Facebook one, and opens Login as the only screen of a new task.
     */
    public void logout(Activity activity) {
        UserData.logout();
        LoginManager.getInstance().logOut();
        Intent intent = new Intent(activity, Login.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
    //endregion

    //region formatting
    /**
     * For example 12500 gives "Gs. 12.500".
     */
    public String numberToStringNoDecimal(long number) {
        return staticNumberToStringNoDecimal(number);
    }

    public static String staticNumberToStringNoDecimal(long number) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("#,##0", symbols);
        return "Gs. " + decimalFormat.format(number);
    }

    /**
     * The current date and time as shown to the user, e.g. "05/03/2021 14:30".
     */
    public String getNowTimeStamp() {
        return jodaHumanDateTimeFormatter.print(DateTime.now());
    }
    //endregion

    //region device
    public void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Maker, model and Android version, e.g. "samsung SM-A105M, Android 10 (API 29)".
     */
    public String getDeviceSuperInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * The int field called resName in c (e.g. R.drawable.class), or -1 when there is none.
     */
    public static int getResId(String resName, Class<?> c) {
        try {
            Field field = c.getDeclaredField(resName);
            return field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    //endregion

    //region database
    /**
     * Runs sql on the local database; each row is a Map of column name to its value as text.
     */
    public List<Map> queryList(String sql) {
        return queryList(sql, new Object[]{});
    }

    /**
     * The dependiente at position (0-based, ordered by id) as a Map of column to text, including
     * sucursal_id; an empty Map when there is none.
     */
    public Map getDependienteMap(Activity activity, int position) {
        List<Map> rows = queryList("select * from dependientes order by id limit 1 offset ?", new Object[]{position});
        if (rows.isEmpty()) {
            return new HashMap<String, String>();
        }
        return rows.get(0);
    }

    List<Map> queryList(String sql, Object[] args) {
        List<Map> rows = new ArrayList<>();
        Cursor cursor = appDatabase.getOpenHelper().getReadableDatabase().query(sql, args);
        try {
            while (cursor.moveToNext()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
    //endregion
}
