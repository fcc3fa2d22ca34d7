/*
 * The main screen lists saved chat contacts from ChatDatabaseHelper and routes to the other
 * screens. onCreate forces night mode and starts the two ad SDK initializers, guarded by static
 * fields. On first launch it hands over to WelcomeActivity; otherwise it wires the help button,
 * loads the list and listens for local "refresh" broadcasts that reload it. The menu opens
 * settings, an export/import chooser, or a confirm dialog that empties both tables.
 * onActivityResult imports a picked file and undoes the import if it leaves no records. Contact
 * profiles need READ_CONTACTS: requestContactPermission stores contactName, and the permission
 * callback opens ProfileContactDialog for it.
 */
package com.quavoza.cbbackup.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavoza.cbbackup.R;

import java.util.ArrayList;
import java.util.HashMap;

import ads.AudienceNetworkInitializer;
import ads.MoPubSdkInitializer;

import model.ChatContact;

import app.backup.adapter.ChatListAdapter;
import app.chat.ChatDatabaseHelper;
import app.chat.ChatPrefs;
import app.chat.GalleryHelper;
import app.settings.ProfileContactDialog;
import helper.ChatFileHelper;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import app.ui.listener.ExportOrImportDialogListener;
import app.ui.listener.NoOpMainItemClickListener;

/**
 * Implements the adapter's item listener so that loadChats can register this activity on each new
 * ChatListAdapter.
 */
public class MainActivity extends AppCompatActivity
        implements ChatListAdapter.ItemClickListener {

    /**
     * Replaced with a fresh list from the database on every loadChats call.
     */
    public ArrayList<ChatContact> chatList;
    public ListView listView;
    public TextView emptyText;
    public ChatFileHelper fileHelper;
    public ChatDatabaseHelper databaseHelper;
    public ExceptionLog logger;
    public String contactName;
    public ChatPrefs preferences;
    public BroadcastReceiver refreshReceiver;
    public FloatingActionButton fab;

    /**
     * The receiver is built in the constructor, so onCreate registers and onDestroy unregisters
     * the very same instance.
     */
    public MainActivity() {
        // reloads the chat list when a "refresh" broadcast arrives
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    loadChats();
                } catch (Exception e) {
                    int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = new ChatPrefs(this);
        // Night mode is forced each time this screen is created, whatever setting was used before.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

        // The application context, not this activity, goes into the static field, so it is not
        // tied to this screen's lifetime.
        AudienceNetworkInitializer.appContext = getApplicationContext();
        // SDK setup is skipped when the static flag is set or when the SDK already reports itself
        // initialized. Test mode is switched off whenever the flag is false.
        if(!AudienceNetworkInitializer.audienceNetworkInitialized) {
            if (!AudienceNetworkAds.isInitialized(MainActivity.this)) {
                AudienceNetworkAds.buildInitSettings(MainActivity.this)
                        .withInitListener(new AudienceNetworkInitializer.AudienceNetworkInitListener())
                        .initialize();
            }
            AdSettings.setTestMode(false);
        }
        // A single initializer is created lazily; later creations of this screen reuse the static
        // instance.
        if (MoPubSdkInitializer.instance == null) {
            MoPubSdkInitializer.instance = new MoPubSdkInitializer(this);
        }
        databaseHelper = new ChatDatabaseHelper(this);
        logger = new ExceptionLog(this);
        fileHelper = new ChatFileHelper(3);
        fab = findViewById(R.id.fab);
        listView = findViewById(R.id.list);
        emptyText = findViewById(R.id.blankText);
        // GalleryHelper's static logger is set from this activity and stays set until another
        // onCreate replaces it.
        GalleryHelper.logger = new ExceptionLog(MainActivity.this);
        try {
            //open app walkthrough once
            if (preferences.prefs.getBoolean("IsFirstTimeLaunch", true)) {
                openWelcome();
                finish();
            }else {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent help = new Intent(MainActivity.this, HelpActivity.class);
                            startActivity(help);
                        } catch (Exception e) {
                            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                            ErrorLogger.logException(e, new StringBuilder().append(MainActivity.this.getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), logger);
                        }
                    }
                });
                loadChats();
                // Registered only after the first load, so a "refresh" broadcast always finds the
                // views and helpers already set.
                LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
        preferences.prefs.getBoolean("ShowCbtrackSnackBar", true);
    }

    @Override
    public void onDestroy() {
        // A destroyed list must not reload on "refresh"; unregistering one never registered does nothing.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As per selected menu, implement action
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(this, AdminSettingsActivity.class));
                return true;
            case R.id.action_imp_exp:
                showExportOrImportDialog();
                return true;
            case R.id.action_delete:
                try {
                    // deleteAllChats only builds and shows the dialog. The delete itself runs
                    // later in the Confirm handler, outside this try.
                    deleteAllChats();
                } catch (Exception e) {
                    int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // lets the user choose between exporting and importing chats
    private void showExportOrImportDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select action");

        // The row order fixes the choice indexes: "Export" is row 0 and "Import" is row 1.
        ArrayList<String> list = new ArrayList<>();
        list.add("Export");
        list.add("Import");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_single_choice, list);

        View view = getLayoutInflater().inflate(R.layout.list_alert, null);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText("Please import only if it is exported by CB Backup");
        final ListView lvItems = view.findViewById(R.id.lv_items);
        lvItems.setAdapter(adapter);
        lvItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // set the custom layout
        builder.setView(view);

        // The OK handler is given lvItems, the single-choice list whose checked row holds the
        // user's pick.
        builder.setPositiveButton("OK", new ExportOrImportDialogListener(MainActivity.this, lvItems));

        final AlertDialog dialog = builder.create();
        lvItems.setOnItemClickListener(new NoOpMainItemClickListener(MainActivity.this));
        dialog.show();
    }

    public final void deleteAllChats() {
        // With an empty database a toast is shown and no dialog is opened.
        if (!databaseHelper.hasRecords()) {
            Toast.makeText(this, "Nothing to delete", Toast.LENGTH_LONG).show();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Delete everything?");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A writable handle is stored on the helper, used for both table deletes and then
                // closed. loadChats afterwards reads through getAllContacts and, finding no rows,
                // shows the empty text.
                databaseHelper.database = databaseHelper.getWritableDatabase();
                databaseHelper.database.execSQL("delete from SAVED_CONTACTS");
                databaseHelper.database.execSQL("delete from CHAT_RECORD");
                databaseHelper.database.close();
                loadChats();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        //creating alert dialog
        builder.show();
    }

    /**
     * contactName is kept in a field because the permission result arrives later in a separate
     * callback, and showContactDialog reads it from there. After an earlier denial a rationale is
     * shown before the request is sent again.
     */
    public void requestContactPermission(final int id, String contactName) {
        try {
            this.contactName = contactName;
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                Toast.makeText(this, "Contacts permission is needed to show the contact", Toast.LENGTH_LONG).show();
            }
            // Request code 1 is the value onRequestPermissionsResult checks before opening the
            // contact dialog.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    1);
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(this.getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), logger);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request has been granted
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == 1) {
                // Contacts permission is granted
                showContactDialog();
            }
        } else {
            Toast.makeText(getApplicationContext(), "No permission for Contacts", Toast.LENGTH_SHORT).show();
        }
    }

    /**
    *  This method opens the contact dialog (ProfileContactDialog) for contactName
    *
     */
    public final void showContactDialog() {
        try {
            Bundle bundle = new Bundle();
            // The dialog gets the contact under the "name" key, read from the field set by
            // requestContactPermission.
            bundle.putString("name", contactName);
            FragmentManager manager = getSupportFragmentManager();
            ProfileContactDialog contactDialog = new ProfileContactDialog();
            contactDialog.setArguments(bundle);
            contactDialog.show(manager, "Contact Dialog");

        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(this.getClass().getSimpleName()).append(":: Line no.").append(line).append("::"), logger);
        }
    }

    /** this method will load chats, if there are no chats it will show blank message */
    /** if chats are first loaded, it will make listView visible */
    public final void loadChats() {
        try {
            // Read anew on each call; an empty result shows the blank text and hides the list.
            chatList = databaseHelper.getAllContacts();
            if (chatList.size() > 0) {
                emptyText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                HashMap contactMap = new HashMap<>();
                // The map passed to the adapter starts empty.
                ChatListAdapter adapter = new ChatListAdapter(MainActivity.this, chatList, contactMap);
                // Setting the listener lets the adapter call back into this activity for its item
                // events.
                adapter.listener = this;
                listView.setAdapter(adapter);
                // The click handler is set again on each reload, replacing the previous one.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent showChat = new Intent(MainActivity.this, ChatScreen.class);
                        // A row opens the chat only when its item is non-null and its chatName is
                        // neither null nor "". "".equals(null) is false, so the order of the two
                        // name tests causes no exception.
                        if (parent.getItemAtPosition(position) != null
                                && !"".equals(((ChatContact) parent.getItemAtPosition(position)).chatName)
                                && ((ChatContact) parent.getItemAtPosition(position)).chatName != null) {
                            // The chat screen receives the name under the "chatName" extra.
                            showChat.putExtra("chatName", ((ChatContact) parent.getItemAtPosition(position)).chatName);
                            startActivity(showChat);
                        } else {
                            Toast toast = Toast.makeText(MainActivity.this, "Chat history not available", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });
            } else {
                emptyText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a returned Intent is handled; with no Intent nothing happens.
        if (data != null) {
            try {
                // Keeps only the text between the first and second colon of the path; for
                // "/document/primary:Download/chat.db" that is "Download/chat.db". A path with no
                // colon throws and is logged by the last catch.
                String filename = data.getData().getPath().split(":")[1];
                Log.d("FileName is ", filename);
                fileHelper.importFile(this, filename);
                // An import that leaves the database with no records is treated as an unsupported
                // file and discarded.
                if (!databaseHelper.hasRecords()) {
                    fileHelper.discardImport(this);
                    Toast.makeText(this, "File is not supported", Toast.LENGTH_LONG).show();
                }
                loadChats();
            } catch (SQLiteDatabaseCorruptException e) {
                fileHelper.discardImport(this);
                Toast.makeText(this, "File is not supported", Toast.LENGTH_LONG).show();

                fileHelper.discardImport(this);
                loadChats();
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                logger.log(this.getClass().getSimpleName() + ":: Line no." + lineNumber + "::" + e.toString());
            } catch (Exception e) {
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                ErrorLogger.logException(e, new StringBuilder().append(this.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
            }
        }
    }
    //this open walk through for first time
    public final void openWelcome() {
        // This screen is finished right after the start, so Back from the walkthrough does not
        // return to it.
        try {
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(this.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
    }
}
