/*
 * Builds an alert dialog around a single text field. The positive button reads the field at click
 * time and passes it to sendReport, which starts a send-to intent with the dialog title as
 * subject. Cancel has no listener and only dismisses.
 */
package app.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.quavoza.cbbackup.R;

import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;

/**
 * The report dialog of SupportActivity: the user types a problem and Send hands the text to an
 * email app.
 */
public class FlagDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText reportText = new EditText(requireContext());
        reportText.setHint(R.string.flag_hint);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.flag_title)
                .setView(reportText)
                .setPositiveButton(R.string.flag_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReport(reportText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void sendReport(String text) {
        try {
            // The bare mailto: URI limits handlers to email apps and sets no recipient, so the
            // user fills in the address.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.flag_title));
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(intent);
        } catch (Exception e) {
            // Starting fails when no app handles the intent; the error is logged with this
            // fragment's class name and a stack line number instead of crashing.
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), new ExceptionLog(requireContext()));
        }
    }
}
