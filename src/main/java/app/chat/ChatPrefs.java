/*
 * Wraps the private "chatBinPref" SharedPreferences with one editor created at construction. Each
 * setter commits synchronously, and getPerspective returns "" when no perspective is stored.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class ChatPrefs {

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public ChatPrefs(Context context) {
        prefs = context.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getPerspective() {
        return prefs.getString("Perspective", "");
    }

    public void setFromSupport(boolean val){
        editor.putBoolean("FromSupport", val);
        editor.commit();
    }

    public void setPerspective(String perspective) {
        editor.putString("Perspective", perspective);
        editor.commit();
    }
}
