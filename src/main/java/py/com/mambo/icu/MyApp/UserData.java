/*
 * Static accessors over the SharedPreferences held by the CtxSingleton context. They store the
 * logged-in user as Jackson JSON, a logged-in flag, a last-updated string and a database version
 * marker. Each setter writes with commit(), which writes synchronously, so the value is saved
 * before the call returns. logout resets the user, the flag and the version in one call.
 */
package py.com.mambo.icu.MyApp;

import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import py.com.mambo.icu.models.User;
import py.com.mambo.icu.system.CtxSingleton;

public class UserData {

    public static User user() {
        try {
            SharedPreferences prefs = CtxSingleton.getInstance().ctx.preferences;
            String userJSON = prefs.getString("usuario_json", "");
            ObjectMapper mapper = new ObjectMapper();

            // With no stored user, the default "" makes readValue throw, and the catch turns that
            // into null. The text "null" written by logout also parses to null.
            return mapper.readValue(userJSON, User.class);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static void setUser(User user) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String userJSON = mapper.writeValueAsString(user);

            SharedPreferences prefs = CtxSingleton.getInstance().ctx.preferences;
            // commit() blocks the calling thread until the write finishes, and its boolean result
            // is not checked.
            prefs.edit().putString("usuario_json", userJSON).commit();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public static boolean isLoggedIn(){
        SharedPreferences prefs = CtxSingleton.getInstance().ctx.preferences;

        return prefs.getBoolean("logged_in", false);
    }

    public static void setIsLoggedIn(boolean loggedIn){
        SharedPreferences prefs = CtxSingleton.getInstance().ctx.preferences;

        prefs.edit().putBoolean("logged_in", loggedIn).commit();
    }

    public static String lastUpdated(){
        SharedPreferences prefs = CtxSingleton.getInstance().ctx.preferences;

        return prefs.getString("last_updated", "");
    }

    public static void setLastUpdated(String lastUpdated){
        SharedPreferences prefs = CtxSingleton.getInstance().ctx.preferences;

        prefs.edit().putString("last_updated", lastUpdated).commit();
    }



    public static String versionDB(){
        SharedPreferences prefs = CtxSingleton.getInstance().ctx.preferences;

        // Returns "no" until a version is set, and again after logout, because putString with a
        // null value removes the key.
        return prefs.getString("bd_v1", "no");
    }

    public static void setVersionDB(String versionDB){
        SharedPreferences prefs = CtxSingleton.getInstance().ctx.preferences;

        prefs.edit().putString("bd_v1", versionDB).commit();
    }

    public static void logout(){
        // Jackson serializes null as the text "null", which user() reads back as null.
        setUser(null);
        setIsLoggedIn(false);
        setVersionDB(null);
    }
}
