/*
 * Shows a welcome screen that keeps the user from moving on until write access to external storage
 * is granted. onCreate wires the two buttons, and each onResume re-reads the permission into the
 * "over" entry of permissionStatus before calling updateButtons, which shows either the store
 * button or an enabled next button. The store button runs checkStoragePermission: if access is
 * already granted it shows a short custom toast, and otherwise it opens showPermissionDialog,
 * which either asks for the permission or sends the user to the app's settings page. Pressing next
 * records in ChatPrefs that the first launch is over and opens MainActivity.
 */
package com.quavoza.cbbackup.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import app.chat.ChatPrefs;

import com.quavoza.cbbackup.R;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends AppCompatActivity {

    public ChatPrefs prefs;
    public ExceptionLog errorLogger;
    public Button nextButton, storeButton;
    public Animation shakeAnimation;

    /**
     * Only the "over" key is used here. updateButtons unboxes its value, so the key has to hold a
     * Boolean before that method runs.
     */
    public Map<String, Boolean> permissionStatus = new HashMap<String, Boolean>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        prefs = new ChatPrefs(this);
        errorLogger = new ExceptionLog(this);

        nextButton = findViewById(R.id.btn_next1);
        storeButton = findViewById(R.id.store_btn);

        // Seeded as false so the entry exists from the start. onResume overwrites it with the real
        // permission state before the buttons are first updated.
        permissionStatus.put("over", false);
        nextButton.setText(getString(R.string.next));
        try {
            // One animation object is shared by both buttons in updateButtons. If loading it
            // throws, the catch below also skips registering both click listeners.
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is committed synchronously before MainActivity starts. finish
                    // removes this screen, so Back from MainActivity does not return here.
                    prefs.editor.putBoolean("IsFirstTimeLaunch", false);
                    prefs.editor.commit();
                    startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    finish();
                }

            });

            storeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        WelcomeActivity.checkStoragePermission(WelcomeActivity.this);
                    } catch (Exception e) {
                        // The line number read from the current thread's stack is logged with the
                        // class name, in the form "Name:: Line no.N::", through the activity's
                        // ExceptionLog.
                        int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                        ErrorLogger.logException(e, new StringBuilder().append(WelcomeActivity.this.getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), errorLogger);
                    }
                }
            });
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::"), errorLogger);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-checked on every resume, so a grant made in the system prompt or on the settings
            // page takes effect as soon as the user comes back.
            boolean permissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            permissionStatus.put("over", permissionGranted ? true : false);
            updateButtons();
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::"), errorLogger);

        }
    }

    public void updateButtons() {

        try {
            // A false value means access is missing. In that case the store button is shown and
            // shaken, and next is disabled and given the primary colour. Once access is granted
            // the roles swap and the next button shakes instead.
            if (!permissionStatus.get("over")) {
                storeButton.setVisibility(View.VISIBLE);
                storeButton.startAnimation(shakeAnimation);
                storeButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                nextButton.setEnabled(false);
            } else {
                storeButton.setVisibility(View.GONE);
                storeButton.setEnabled(false);
                nextButton.startAnimation(shakeAnimation);
                nextButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                nextButton.setEnabled(true);
            }
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::"), errorLogger);

        }
    }


    /**
     * Static and given the activity explicitly, so the listener calls it with
     * WelcomeActivity.this. On failure it logs through that activity's errorLogger field.
     */
    public static void checkStoragePermission(final WelcomeActivity activity) {
        try {
            int hasGlobalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasGlobalStorage != PackageManager.PERMISSION_GRANTED) {
                activity.showPermissionDialog();
            } else {
                LayoutInflater inflater = activity.getLayoutInflater();
                // The toast uses the app's own content_custom_toast layout, and its ToastText view
                // carries the message.
                View toaster = inflater.inflate(R.layout.content_custom_toast, (ViewGroup) activity.findViewById(R.id.CustomToast));
                Toast toast = new Toast(activity.getApplicationContext());
                TextView text = toaster.findViewById(R.id.ToastText);
                text.setText("Already permitted");
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toaster);
                toast.show();
            }
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(activity.getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::"), activity.errorLogger);

        }
    }

    /**
     * The dialog depends on one of three states. "NG" asks for the permission, "DG" opens the
     * settings page, and "GG" (already granted) shows the dialog with no message, where Ok only
     * closes it.
     */
    public final void showPermissionDialog() {
        // Stays empty unless the state is "DG", because only that state sets a message on the
        // dialog.
        String msg = "";
        int hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final String state;
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after the user chose not to be asked again. Only the first, told apart by the
            // "StorageAsked" flag, lands in "NG" and requests the permission directly; the system
            // would ignore a request in the second.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && !prefs.prefs.getBoolean("StorageAsked", false)) {
                state = "NG";

            } else {
                // A previous denial gives "DG". It is the only state that gets a message, and
                // its Ok button sends the user to this app's settings page.
                state = "DG";
                msg = "You have denied the permission for the first time, please click 'Ok' to go to application settings and provide storage permission from there";
            }
        } else
            state = "GG";

        // Every state shares the same title and both buttons. Only the message and the positive
        // action differ.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme)
                .setTitle("Provide permissions for accessing media");


        if ("DG".equals(state)) {
            builder.setMessage(msg);
        }

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("NG".equals(state)) {
                    // Setting "StorageAsked" before the request means any later call while access
                    // is still missing ends up in "DG". The grant itself is picked up by onResume.
                    prefs.editor.putBoolean("StorageAsked", true);
                    prefs.editor.commit();
                    ActivityCompat.requestPermissions(WelcomeActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            421);
                } else if ("DG".equals(state)) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    // NEW_TASK opens the system settings page in its own task instead of on top of
                    // this activity's task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        // Skips showing the dialog when the activity is already finishing, because a dialog
        // attached to a closing window can fail to show.
        if (!this.isFinishing()) {
            builder.show();
        }
    }
}
