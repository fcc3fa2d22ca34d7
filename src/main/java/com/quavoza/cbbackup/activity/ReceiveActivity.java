/*
 * Receives a multi-item text share of an exported chat, takes the contact name from the share's
 * subject, and asks the user whether the contact is a group before importing. onCreate filters the
 * incoming intent and hands it to handleSharedText, which derives contactName and calls
 * showContactOptions. That method looks the name up through ChatDatabaseHelper to choose between
 * merging with a saved contact and saving a new one, fills in the screen, and wires the proceed
 * button. The click saves or updates the contact and opens the first shared URI as a stream. It
 * then runs ChatImporter and ShareImporter on the main thread before restarting MainActivity in a
 * cleared task.
 */
package com.quavoza.cbbackup.activity;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.chat.ChatDatabaseHelper;
import app.chat.ChatImporter;
import app.chat.ShareImporter;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;

import com.quavoza.cbbackup.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class ReceiveActivity extends AppCompatActivity {

    /**
     * Static so the import step can pass it to ShareImporter as appContext; every onCreate
     * reassigns it to the newest instance.
     */
    public static Context appContext;
    private LinearLayout spinnerLayout;
    private RelativeLayout mainLayout;
    private TextView titleView, messageView;
    private Button proceedButton;
    private RadioGroup radioGroup;
    private RadioButton groupRadio, individualRadio;
    private String contactName;
    private ExceptionLog logger;
    private ChatDatabaseHelper dbHelper;
    /**
     * Set true only when the database returns a non-null group flag for contactName, whether or
     * not that flag is "Y"; on proceed it chooses between updating a saved contact and inserting a
     * new one.
     */
    private boolean isGroupChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive);

        logger = new ExceptionLog(this);
        dbHelper = new ChatDatabaseHelper(this);
        spinnerLayout = findViewById(R.id.spinner_layout);
        mainLayout = findViewById(R.id.main_layout);
        titleView = findViewById(R.id.title_rec);
        messageView = findViewById(R.id.msg_rec);
        proceedButton = findViewById(R.id.proceed_rec);
        radioGroup = findViewById(R.id.radioGroup_rec);
        individualRadio = findViewById(R.id.radio_button_ind);
        groupRadio = findViewById(R.id.radio_button_grp);

        appContext = this;
        try {
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            intent.getPackage();

            if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if ("text/*".equals(type)) {
                    handleSharedText(intent);
                }
            }
        } catch (Exception e) {
            // The tag takes the form "ReceiveActivity:: Line no.<n>::", with n read from a frame
            // of the current thread's stack, and is logged together with the exception.
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder tag = new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::");
            ErrorLogger.logException(e, tag, logger);
        }
    }

    public void handleSharedText(final Intent intent) {
        final String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        String sharedHeader = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        // Nothing happens without EXTRA_TEXT, even though the chat itself is read later from the
        // clip data rather than from this text.
        if (sharedText != null) {
            try {
                contactName = sharedHeader;
                // Removes every occurrence of the export prefix and then trims, so a subject made
                // of the prefix followed by "Team Lunch " yields "Team Lunch".
                contactName = contactName.replace("WhatsApp Chat with ", "");
                contactName = contactName.trim();
                showContactOptions(intent);
            } catch (Exception e) {
                int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                StringBuilder tag = new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                        .append(line).append("::");
                ErrorLogger.logException(e, tag, logger);
            }
        }
    }

    private void showContactOptions(final Intent intent) {
        mainLayout.setVisibility(View.VISIBLE);

        // These defaults apply to a name with no saved record: the individual type is preselected
        // and the type may be changed.
        boolean groupFlag = false;
        boolean permission = true;

        String tempFlag = dbHelper.getGroupFlag(contactName, true);

        if(tempFlag != null){
            groupFlag = "Y".equals(tempFlag);
            isGroupChat = true;
            // For a saved contact the database decides whether its type may still be edited; when
            // it may not, the radio group is hidden below.
            permission = dbHelper.canChangeType(contactName);
        }

        // Effectively-final copy, so the click listener and the posted runnable can capture it.
        final boolean canChangeType = permission;

        String title = "Chat with " + contactName + " is being shared";
        String buttonText;
        StringBuilder sb = new StringBuilder("");
        if(isGroupChat){
            buttonText = "Merge chat";
            sb.append("New chat will be merged with old chat.");
            sb.append(" If you want to change contact type, i.e. group/Individual,");
            sb.append("Please select accordingly.\n");
            sb.append("You can change it later on contact profile.");
        } else {
            buttonText = "Proceed";
            sb.append("We are assuming this contact type is not group by default.\n");
            sb.append("If you want to change contact type i.e. group/Individual,");
            sb.append(" Please select accordingly as");
            sb.append(" it is required for showing the chat properly.\n");
            sb.append("however, You can change it later on contact profile.");
        }

        // When the type is locked, only the short merge message is shown. The radios are still
        // checked from the stored flag, so the later groupRadio.isChecked() reports the saved
        // type.
        if(!canChangeType){
            radioGroup.setVisibility(View.GONE);
            messageView.setText("New chat will be merged with old chat.");
        } else {
            messageView.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.VISIBLE);
            messageView.setText(sb.toString());
        }

        if(groupFlag)
            groupRadio.setChecked(true);
        else
            individualRadio.setChecked(true);

        titleView.setText(title);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton radioButton = findViewById(checkedId);

                // checkedId is -1 when the group is cleared; a lookup that finds no view is also
                // ignored.
                if (radioButton != null && checkedId != -1) {
                    String message = "Contact type is " + radioButton.getText();
                    Toast.makeText(ReceiveActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        proceedButton.setText(buttonText);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved contact's flags are rewritten from the radio choice only when its type
                // is editable; otherwise nothing is written to the database here.
                if(isGroupChat) {
                    if(canChangeType)
                        dbHelper.setContactFlags(contactName, groupRadio.isChecked(), true);
                } else {
                    // New contact: save it with its chosen type
                    String groupValue = groupRadio.isChecked() ? "Y" : "N";
                    Calendar calendar = Calendar.getInstance();
                    // A new name gets a SAVED_CONTACTS row marked changeable and stamped with the
                    // current time in dbHelper.dateFormat. The helper's shared database field is
                    // opened writable for this insert and closed right after it.
                    dbHelper.database = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("CHAT_NAME", contactName);
                    values.put("GROUP_FLAG", groupValue);
                    values.put("CAN_CHANGE_TYPE", "Y");
                    values.put("TIME", dbHelper.dateFormat.format(calendar.getTime()));
                    dbHelper.database.insert("SAVED_CONTACTS", null, values);
                    dbHelper.database.close();
                }

                InputStream is = null;
                try {
                    // The chat text is read from the first ClipData item's URI. A share without
                    // clip data or items throws here and takes the same log-and-finish path.
                    ClipData cd = intent.getClipData();
                    Uri uri = cd.getItemAt(0).getUri();
                    is = getContentResolver().openInputStream(uri);
                } catch (Exception e) {
                    int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder tag = new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                            .append(line).append("::");
                    ErrorLogger.logException(e, tag, logger);
                    // With no chat text to read there is nothing to import.
                    finish();
                    return;
                }

                final BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                spinnerLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                // Posting to the main looper runs the import as a later task on the UI thread,
                // after this click handler has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Read when the task runs; for a locked type this is the stored flag set
                        // in showContactOptions.
                        boolean group = groupRadio.isChecked();

                        try {
                            ChatImporter.importChat(reader, group, canChangeType, isGroupChat, ReceiveActivity.this, contactName);
                            // This intent is the shared one captured from showContactOptions; the
                            // local declared below shadows it only from its own line onward.
                            ShareImporter.importSharedFiles(intent, appContext, contactName);

                            spinnerLayout.setVisibility(View.GONE);
                            Intent intent = new Intent(ReceiveActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK discards the existing task, so
                            // pressing back from MainActivity does not return to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                            StringBuilder tag = new StringBuilder()
                                    .append(ReceiveActivity.this.getClass().getSimpleName()).append(":: Line no.")
                                    .append(line).append("::");
                            ErrorLogger.logException(e, tag, logger);
                        }
                    }
                });
            }
        });
    }
}
