/*
 * Deletes the profile entry selected in the list when the dialog is confirmed, then reloads the
 * activity; failures are logged via ErrorLogger.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.widget.ListView;

import com.quavoza.cbbackup.activity.ProfileActivity;

public class ProfileDeleteDialogListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;
    public final ListView listView;

    public ProfileDeleteDialogListener(ProfileActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int checkedItemPosition = listView.getCheckedItemPosition();
        // -1 means no row is checked, so nothing is deleted.
        if (checkedItemPosition != -1) {
            // The checked position indexes profileNames, so the list rows must follow that list's
            // order.
            String name = activity.profileNames.get(listView.getCheckedItemPosition());
            try {
                activity.profileStore.delete(activity.profile, name);
                // Reload runs only after a successful delete; on failure the list stays as shown.
                activity.reload();
            } catch (Exception e) {
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                ErrorLogger.logException(e, new StringBuilder().append(activity.getClass().getSimpleName())
                        .append(":: Line no.").append(lineNumber).append("::"), activity.logger);
            }
        }
    }
}
