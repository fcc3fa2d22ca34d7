/*
 * Handles the export/import choice dialog, where the checked list row decides the action. Row 0
 * exports chat data, and row 1 opens a system file chooser for import. Exceptions are caught and
 * logged through ErrorLogger rather than thrown to the dialog.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Toast;

import com.quavoza.cbbackup.activity.MainActivity;

import helper.ChatFileHelper;

public class ExportOrImportDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ListView listView;

    public ExportOrImportDialogListener(MainActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clicked button index i is not used; with no checked row the position is -1 and
        // nothing happens.
        final int position = listView.getCheckedItemPosition();
        if (position == 0) {
            try {
                // Export runs only when the store has data; otherwise a long toast is shown.
                if (!activity.databaseHelper.hasRecords()) {
                    Toast.makeText(activity, "Nothing to export", Toast.LENGTH_LONG).show();
                } else {
                    new ChatFileHelper(3).export(activity);
                }
            } catch (Exception e) {
                // Log line example: "MainActivity:: Line no.57::" followed by the exception text,
                // with the number taken from the current thread's stack.
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                ErrorLogger.logException(e, new StringBuilder().append(activity.getClass().getSimpleName())
                        .append(":: Line no.").append(lineNumber).append("::"), activity.logger);
            }
        } else if (position == 1) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                // The chosen file comes back to the activity's onActivityResult with request code
                // 3; any MIME type is accepted.
                activity.startActivityForResult(Intent.createChooser(intent, "Select logs.cb"), 3);
            } catch (Exception e) {
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                ErrorLogger.logException(e, new StringBuilder().append(activity.getClass().getSimpleName())
                        .append(":: Line no.").append(lineNumber).append("::"), activity.logger);
            }
        }
    }
}
