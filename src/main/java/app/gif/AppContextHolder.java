/*
 * Holds one app-wide Context in a static, mutable field.
 */
package app.gif;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("StaticFieldLeak")
public class AppContextHolder {
    public static Context appContext;
}
