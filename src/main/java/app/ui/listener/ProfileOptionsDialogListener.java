/*
 * Applies the profile option checked in the list when the dialog button is pressed, then reloads
 * the activity. Exceptions from the store or from the reload are logged via ErrorLogger.
 */
package app.ui.listener;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Toast;

import com.quavoza.cbbackup.activity.ProfileActivity;

public class ProfileOptionsDialogListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;
    public final ListView listView;

    public ProfileOptionsDialogListener(ProfileActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is ignored; the checked list position picks the option by index into
        // activity.options.
        int position = listView.getCheckedItemPosition();
        String selectedItem = activity.options.get(position);
        try {
            // When actionsAvailable is false, nothing is changed and a long toast is shown
            // instead.
            if (activity.actionsAvailable) {
                // The selection is matched by value against options 0 and 1, which differ only in
                // setContactFlags's second argument. Any other option applies nothing.
                if (activity.options.get(0).equals(selectedItem)) {
                    activity.profileStore.setContactFlags(activity.profile, false, true);
                } else if (activity.options.get(1).equals(selectedItem)) {
                    activity.profileStore.setContactFlags(activity.profile, true, true);
                }
            } else {
                Toast.makeText(activity, "Action not available", Toast.LENGTH_LONG).show();
            }
            // Reload runs in both branches, including after the toast.
            activity.reload();
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(activity.getClass().getSimpleName())
                    .append(":: Line no.").append(lineNumber).append("::"), activity.logger);
        }
    }
}
