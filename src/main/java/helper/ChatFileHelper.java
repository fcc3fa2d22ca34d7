package helper;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;

/**
 * Moves the whole chat store in and out: export writes the database file to ChatBin/logs.cb on
 * external storage, importFile puts a picked file in its place after keeping a copy of the current
 * one, and discardImport puts that copy back.
 */
public class ChatFileHelper {

    public ChatFileHelper(int action) {
        // The callers pass 3; the helper behaves the same for every value.
    }

    public void export(Activity activity) {
        try {
            File target = new File(Environment.getExternalStoragePublicDirectory("ChatBin"), "logs.cb");
            copy(activity.getDatabasePath("SQLiteDatabase.db"), target);
            Toast.makeText(activity, "Chats exported to " + target.getPath(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(activity.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), new ExceptionLog(activity));
        }
    }

    /**
     * path is relative to external storage, e.g. "Download/logs.cb". Errors reach the caller, which
     * logs them.
     */
    public void importFile(Context context, String path) throws IOException {
        File database = context.getDatabasePath("SQLiteDatabase.db");
        copy(database, backupOf(context));
        copy(new File(Environment.getExternalStorageDirectory(), path), database);
    }

    public void discardImport(Context context) {
        try {
            File backup = backupOf(context);
            if (backup.exists()) {
                copy(backup, context.getDatabasePath("SQLiteDatabase.db"));
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(context.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), new ExceptionLog(context));
        }
    }

    private static File backupOf(Context context) {
        return new File(context.getCacheDir(), "SQLiteDatabase.db.before-import");
    }

    private static void copy(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
        in.close();
        out.flush();
        out.close();
    }
}
