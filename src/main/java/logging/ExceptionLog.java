/*
 * Keeps caught errors in the chat database. Each log call opens a writable connection from the
 * helper made at construction. It inserts the current time, formatted by the helper's dateFormat,
 * with the details into EXCEPTION, then closes the connection, so no connection stays open between
 * calls.
 */
package logging;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import app.chat.ChatDatabaseHelper;

/**
 * The error log: each caught exception is written as one row of the EXCEPTION table.
 */
public class ExceptionLog {
    public final ChatDatabaseHelper databaseHelper;

    public ExceptionLog(Context context) {
        databaseHelper = new ChatDatabaseHelper(context);
    }

    public void log(String details) {
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("TIME", databaseHelper.dateFormat.format(new Date()));
        values.put("EXCEPTION_DETAILS", details);
        database.insert("EXCEPTION", null, values);
        database.close();
    }
}
