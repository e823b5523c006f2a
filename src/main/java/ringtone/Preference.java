package ringtone;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    SharedPreferences.Editor editor;
    SharedPreferences pref;

    // preferences constructor
    public Preference(Context context) {
        // One private file named after the package; the editor is created once and reused.
        pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    //adding boolean to shared preferences
    public void setBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    // reading preferences from shared preferences
    public boolean getBoolean(String key) {
        // Missing keys give false, 0 or null, which can't be told apart from stored values.
        return pref.getBoolean(key, false);
    }

    //adding integer to shared preferences
    public void setInteger(String key, Integer value) {
        editor.putInt(key, value);
        editor.commit();
    }

    // reading preferences from shared preferences
    public Integer getInteger(String key) {
        return pref.getInt(key, 0);
    }

    //adding string to shared preferences
    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    // reading preferences from shared preferences
    public String getString(String key) {
        return pref.getString(key, null);
    }
}
