/*
 * Robolectric tests of chats moving in and out of the app through its screens. ReceiveActivity
 * imports a shared chat with its media; MainActivity lists chats and reacts to taps and refresh
 * broadcasts. Its menu exports, imports and rolls back the chat store and deletes every chat, and
 * a caught exception lands in the EXCEPTION table. Files go under the external storage directory,
 * rows are saved with ChatImporterTest's helpers, and dialogs, permission answers and photo bytes
 * come from ProfileTest.
 */
package com.quavoza.cbbackup;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavoza.cbbackup.activity.ChatScreen;
import com.quavoza.cbbackup.activity.HelpActivity;
import com.quavoza.cbbackup.activity.MainActivity;
import com.quavoza.cbbackup.activity.ReceiveActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.avatar.LetterAvatar;
import app.backup.adapter.MessageAdapter;
import app.chat.ChatDatabaseHelper;
import app.chat.ChatImporterTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.chat.ChatImporterTest.rows;
import static app.chat.ChatImporterTest.saveContact;
import static app.chat.ChatImporterTest.saveMessage;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatsInOutTest {
    private Application app;
    private ChatDatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ChatImporterTest.resetImporter();
        db = new ChatDatabaseHelper(app);
    }

    /**
     * Paths are relative to external storage, the same root the app resolves picked and shared
     * paths against; parent folders are created first.
     */
    private static File write(String path, String text) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }

    /** Shares the chat text (and media files) as the messenger does and taps the button. */
    private ReceiveActivity share(String chat, String expectedButton, String... media) throws Exception {
        // The chat text is the first clip item and each media file a further item, written under
        // the messenger's folder with its path kept.
        ClipData clip = new ClipData("chat", new String[]{"text/*"},
                new ClipData.Item(Uri.fromFile(write("Download/WhatsApp Chat with Alice.txt", chat))));
        for (String path : media) {
            clip.addItem(new ClipData.Item(Uri.fromFile(write("WhatsApp/" + path, "bytes of " + path))));
        }
        // The subject names the chat; the stored rows are later read back under that name.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/*")
                .putExtra(Intent.EXTRA_TEXT, "chat").putExtra(Intent.EXTRA_SUBJECT, "WhatsApp Chat with Alice");
        intent.setClipData(clip);
        ReceiveActivity activity = Robolectric.buildActivity(ReceiveActivity.class, intent).setup().get();
        TextView button = activity.findViewById(R.id.proceed_rec);
        // The button text shows whether the chat is new (Proceed) or already stored (Merge chat).
        assertEquals(expectedButton, button.getText().toString());
        button.performClick();
        // Runs whatever the click posted to the main looper before the caller checks the results.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void importsASharedChatWithItsMediaThenMergesOnlyNewerMessages() throws Exception {
        // The first line has no sender and is stored under the marker sender. The second line's
        // tail joins its message, and the attachment line keeps its text as the message.
        String first = "12/03/21, 9:15 pm - Messages are end-to-end encrypted.\n"
                + "12/03/21, 9:15 pm - Alice: hi\nsecond line\n12/03/21, 9:16 pm - Me: IMG-1.jpg (file attached)\n";
        ReceiveActivity activity = share(first, "Proceed", "Media/Images/IMG-1.jpg", "Media/WhatsApp Documents/Trip budget.pdf");
        // After importing, the screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("##420##|Messages are end-to-end encrypted.|12/03/21, 9:15 pm;Alice|hi\nsecond line|12/03/21, 9:15 pm;"
                + "Me|IMG-1.jpg (file attached)|12/03/21, 9:16 pm;", rows(db, "Alice"));
        // Media are copied under ChatBin/.backup/ into a dot folder named after the chat, keeping
        // their path below the messenger folder.
        File media = new File(Environment.getExternalStorageDirectory(), "ChatBin/.backup/.Alice/Media/Images/IMG-1.jpg");
        assertEquals("bytes of Media/Images/IMG-1.jpg", new String(Files.readAllBytes(media.toPath()), "UTF-8"));
        MessageAdapter.loadMediaIndex("Alice");
        // The media index maps a file name to its path with the folder type after ##; the prefixed
        // documents folder is recorded as plain Documents.
        assertTrue(MessageAdapter.mediaIndex.get("Trip budget.pdf").endsWith("##Documents"));
        assertEquals("Me", app.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).getString("Perspective", ""));

        // shared again with a newer line: only that line joins
        share(first + "12/03/21, 9:17 pm - Bob: joined late\n", "Merge chat");
        // Only the 9:17 pm line is new, so it follows straight after the last stored row.
        assertTrue(rows(db, "Alice").endsWith("9:16 pm;Bob|joined late|12/03/21, 9:17 pm;"));

        // shared without the chat file: Proceed closes the screen instead of crashing
        Intent bare = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/*")
                .putExtra(Intent.EXTRA_TEXT, "chat").putExtra(Intent.EXTRA_SUBJECT, "WhatsApp Chat with Carol");
        // This intent carries no clip data, so there is no chat file to read.
        ReceiveActivity noFile = Robolectric.buildActivity(ReceiveActivity.class, bare).setup().get();
        noFile.findViewById(R.id.proceed_rec).performClick();
        assertTrue(noFile.isFinishing());
    }

    private static void saveChat(String name, String lastMessage) {
        // CAN_CHANGE_TYPE is left null; the single message is dated 9:15 pm and sent under the
        // chat's own name.
        saveContact(name, "N", null, null, null);
        saveMessage(name, name, lastMessage, "12/03/21, 9:15 pm");
    }

    /** Starts MainActivity past the welcome screen. */
    static ActivityController<MainActivity> startMain() {
        // commit writes synchronously, so the flag is set before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit()
                .putBoolean("IsFirstTimeLaunch", false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void listsChatsOpensARowAndReloadsOnRefresh() {
        saveChat("Alice", "IMG-1.jpg (file attached)");
        // Forty characters and then more: the list row cuts the last message to those forty
        // followed by "...".
        saveChat("Bob", "0123456789012345678901234567890123456789 and more");
        // This chat gets a photo, so its row shows the photo view and hides the letter avatar.
        db.setContactImage("Bob", ProfileTest.photoBytes());
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.blankText).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.Itemname)).getText().toString());
        // An attachment message shows as its file name alone, without the "(file attached)"
        // suffix.
        assertEquals("IMG-1.jpg", ((TextView) row.findViewById(R.id.last_chat)).getText().toString());
        // A chat without a photo gets a LetterAvatar.
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.largeIcon2)).getDrawable() instanceof LetterAvatar);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("0123456789012345678901234567890123456789...", ((TextView) second.findViewById(R.id.last_chat)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.largeIcon).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.largeIcon2).getVisibility());

        // Tapping the avatar asks for a permission; the request ProfileTest answers as denied is
        // READ_CONTACTS.
        row.findViewById(R.id.largeIcon2).performClick();
        // denied once: the next tap says why and asks again
        assertEquals("android.permission.READ_CONTACTS", ProfileTest.answer(activity, PackageManager.PERMISSION_DENIED));
        // Robolectric's package manager is told a rationale is due, the state after a denial.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.READ_CONTACTS", true);
        row.findViewById(R.id.largeIcon2).performClick();
        assertEquals("Contacts permission is needed to show the contact", ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

        // A row click opens ChatScreen with that row's chat name, and the floating button opens
        // HelpActivity.
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), open.getComponent().getClassName());
        assertEquals("Alice", open.getStringExtra("chatName"));
        activity.findViewById(R.id.fab).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        saveChat("Carol", "hello");
        // The "refresh" broadcast makes the list reload from the database, which now holds three
        // chats.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());

        // a destroyed list no longer reloads
        controller.destroy();
        // The broadcast goes through the application context here, and the old list must still
        // hold three rows.
        saveChat("Dave", "hey");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("refresh"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());
    }

    /** Picks a row of the Export/Import dialog and presses OK. */
    private void chooseAction(MainActivity activity, int row) {
        shadowOf(activity).clickMenuItem(R.id.action_imp_exp);
        // In this dialog row 0 exports and row 1 imports, as the tests below use them.
        ProfileTest.pick(row, AlertDialog.BUTTON_POSITIVE);
    }

    private void pick(MainActivity activity, String relativePath) {
        db.close(); // the test's own connection would keep reading a replaced file
        chooseAction(activity, 1);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 3 is the one onActivityResult handles as an import pick.
        assertEquals(3, picker.requestCode);
        // The document id after "primary:" is the path under external storage that the app copies
        // over its database.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:" + relativePath);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void exportsImportsAndRollsBackAFileThatIsNoExport() throws Exception {
        MainActivity activity = startMain().get();
        chooseAction(activity, 0);
        // With no chats, export stops with a toast instead of writing a file.
        assertEquals("Nothing to export", ShadowToast.getTextOfLatestToast());

        saveChat("Alice", "hi");
        activity.loadChats();
        chooseAction(activity, 0);
        File export = new File(Environment.getExternalStorageDirectory(), "ChatBin/logs.cb");
        assertTrue(ShadowToast.getTextOfLatestToast().contains(export.getPath()));

        // the export is taken to another phone: its store holds Bob only
        Files.copy(export.toPath(), write("Download/logs.cb", "").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Clearing SAVED_CONTACTS and saving a different chat make the current store differ from
        // the exported one.
        db.getWritableDatabase().execSQL("delete from SAVED_CONTACTS");
        saveChat("Bob", "yo");
        activity.loadChats();
        // The import replaces the whole database file, so the list shows only the exported chat.
        pick(activity, "Download/logs.cb");
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Alice", ((model.ChatContact) list.getAdapter().getItem(0)).chatName);

        write("Download/notes.txt", "just some text, not an export\n");
        // A text file is not a database. The import is undone from the copy kept before it, so the
        // exported chat remains the only one.
        pick(activity, "Download/notes.txt");
        assertEquals("File is not supported", ShadowToast.getTextOfLatestToast());
        assertEquals("Alice", db.getAllContacts().get(0).chatName);
        assertEquals(1, db.getAllContacts().size());
    }

    @Test
    public void deletesAllChatsAfterConfirming() {
        MainActivity activity = startMain().get();
        // With no chats, delete shows only a toast and no dialog.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertEquals("Nothing to delete", ShadowToast.getTextOfLatestToast());

        saveChat("Alice", "hi");
        activity.loadChats();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming removes contacts and their messages, and the screen swaps the list for the
        // blank text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getAllContacts().size());
        assertEquals(0, db.getChatRecords("Alice").size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blankText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void aCaughtExceptionWritesOneErrorRow() {
        MainActivity activity = startMain().get();
        // a picked file whose path has no "primary:" part
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/document/plain")));
        Cursor cursor = db.getReadableDatabase().rawQuery("SELECT EXCEPTION_DETAILS FROM EXCEPTION", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The row starts with the prefix the catches build: the activity's simple name, ":: Line
        // no." and a line number.
        assertTrue(cursor.getString(0), cursor.getString(0).startsWith("MainActivity:: Line no."));
        assertTrue(cursor.getString(0).contains("ArrayIndexOutOfBoundsException"));
    }
}
