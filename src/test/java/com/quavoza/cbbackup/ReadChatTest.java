/*
 * Robolectric tests of the chat reading screen. Before each test a chat named "Friends" is stored
 * with one contact, five messages over two days, and an empty video file on external storage.
 * open() then stores a perspective in shared preferences and launches ChatScreen for that chat.
 * Most checks go through rows(), which flattens the adapter's messages into one string, so a
 * single compare pins order, side, sender flag and date headers. Other tests drive the perspective
 * dialog, the search buttons, deletion and openMedia, reading started intents and posted work
 * through ScreensTest.next and ScreensTest.idle.
 */
package com.quavoza.cbbackup;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quavoza.cbbackup.activity.ChatScreen;
import com.quavoza.cbbackup.activity.SlideshowActivity;
import com.quavoza.cbbackup.activity.YoutubeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chat.ChatDatabaseHelper;
import model.ChatMessage;
import model.GalleryItem;

import static app.chat.ChatImporterTest.saveContact;
import static app.chat.ChatImporterTest.saveMessage;
import static com.quavoza.cbbackup.ScreensTest.idle;
import static com.quavoza.cbbackup.ScreensTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadChatTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        saveContact("Friends", "N", null, null, null);
        // The first row's sender is a marker that the screen shows as a middle (M) row. The two
        // days yield the "05 March 2021" and "06 March 2021" headers seen in the expected strings.
        String[][] rows = {{"##420##", "Messages are encrypted. Tap to learn more.", "05/03/21, 10:00"},
                {"Ann", "Hi there", "05/03/21, 10:15"}, {"Ann", "How are you", "05/03/21, 10:16"},
                {"Me", "Fine", "05/03/21, 10:17"}, {"Ann", "VID-1.mp4 (file attached)", "06/03/21, 09:00"}};
        for (String[] r : rows) saveMessage("Friends", r[0], r[1], r[2]);
        // Gives the "VID-1.mp4 (file attached)" row a file on disk to find; the %20 stays literal
        // in the folder name.
        media("WhatsApp%20Video/VID-1.mp4");
    }

    /** Creates an empty media file of the chat "Friends". */
    static File media(String rel) throws IOException {
        // mkdirs and createNewFile leave an existing file alone, so calling media again with the
        // same name just returns its path, as the slideshow check does.
        File f = Environment.getExternalStoragePublicDirectory("/ChatBin/.backup/.Friends/Media/" + rel);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    private ChatScreen open(String perspective) {
        // commit() writes synchronously, so the value is stored before setup() runs the activity's
        // lifecycle; an empty string selects the third person view.
        app.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit().putString("Perspective", perspective).commit();
        Intent intent = new Intent(app, ChatScreen.class).putExtra("chatName", "Friends");
        return Robolectric.buildActivity(ChatScreen.class, intent).setup().get();
    }

    private static String rows(ChatScreen screen) {
        StringBuilder sb = new StringBuilder();
        // Each message becomes side, "+" when the sender is shown, ":", text and "|", e.g. "L+:Hi
        // there|".
        for (ChatMessage m : screen.messageAdapter.messages)
            sb.append(m.side).append(m.showSender ? "+" : "").append(":").append(m.message).append("|");
        return sb.toString();
    }

    @Test
    public void readsChatAndAMediaRowOpensTheSlideshow() throws Exception {
        ChatScreen screen = open("Me");
        // From Me's view, Me's messages sit right (R) and the others left (L), while the marker
        // row and day headers sit in the middle (M). A header goes before the first message of
        // each day, giving positions 0 to 6.
        assertEquals("M:05 March 2021|M:Messages are encrypted. Tap to learn more.|L:Hi there|L:How are you|R:Fine|"
                + "M:06 March 2021|L:VID-1.mp4 (file attached)|", rows(screen));
        ListView list = screen.chatListView;
        // Position 2 is "Hi there", stored as "05/03/21, 10:15"; only the time part is shown.
        assertEquals("10:15", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.left_time)).getText().toString());
        View mediaRow = list.getAdapter().getView(6, null, list);
        assertEquals(View.VISIBLE, mediaRow.findViewById(R.id.left_container_not_text).getVisibility());
        // Position 6 is the video row: its media container shows, and the document label holds the
        // file name without " (file attached)".
        assertEquals("VID-1.mp4", ((TextView) mediaRow.findViewById(R.id.left_doc)).getText().toString());
        // The tap starts the slideshow with a GalleryItem list whose first entry points at the
        // file made in setUp, typed "Video", with the file name as title.
        mediaRow.findViewById(R.id.left_doc_layout).performClick();
        Intent started = next(screen);
        assertEquals(SlideshowActivity.class.getName(), started.getComponent().getClassName());
        GalleryItem item = ((List<GalleryItem>) started.getSerializableExtra("images")).get(0);
        assertEquals(media("WhatsApp%20Video/VID-1.mp4").getAbsolutePath() + " Video VID-1.mp4",
                item.path + " " + item.type + " " + started.getStringExtra("title"));

        // the media row recycled for a contact card that is nowhere on disk: a tap opens nothing
        screen.messageAdapter.add(new ChatMessage("L", "Card.vcf (file attached)", "06/03/21, 09:05", "Ann", false));
        // Passing mediaRow as the convert view makes the adapter rebind that view for position 7.
        // The tap must use the new row's missing file, not the video bound earlier, so no activity
        // starts.
        list.getAdapter().getView(7, mediaRow, list).findViewById(R.id.left_doc_layout).performClick();
        assertNull(next(screen));
    }

    @Test
    public void thirdPersonShowsSenderOncePerRunAndRedrawsTheSame() {
        // Adds a deleted message, a date in another format, a row with no date, and a row dated
        // back to the first day after the second day's rows.
        saveMessage("Friends", "Ann", "This message was deleted", "06/03/21, 09:01");
        saveMessage("Friends", "Me", "Bad date", "31-02-21, 09:03");
        saveMessage("Friends", "Me", "No date", "09:04");
        saveMessage("Friends", "Ann", "Late", "05/03/21, 22:00");
        ChatScreen screen = open("");
        // A "+" follows a change of sender, so "How are you" after "Hi there" and "No date" after
        // "Bad date" carry none. The two rows with unusable dates add no header, while "Late" gets
        // a fresh "05 March 2021" header because its day differs from the last header's day.
        String expected = "M+:05 March 2021|M+:Messages are encrypted. Tap to learn more.|L+:Hi there|L:How are you|"
                + "L+:Fine|M+:06 March 2021|L+:VID-1.mp4 (file attached)|L+:This message was deleted|L+:Bad date|"
                + "L:No date|M+:05 March 2021|L+:Late|";
        assertEquals(expected, rows(screen));
        // Loading again must rebuild the same list rather than append to the previous one.
        screen.loadMessages("");
        assertEquals(expected, rows(screen));
    }

    @Test
    public void perspectiveDialogOnlyOnceAndChangeDefault() {
        ChatScreen screen = open("");
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_pers));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // nothing picked: the third person view stays
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog clicks post their work to the main looper; idling runs it before the preference
        // is read.
        idle();
        assertEquals("", screen.preferences.getPerspective());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_pers));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.lv_items);
        // The neutral button stays disabled until a row is picked.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        shadowOf(choices).performItemClick(0);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Picking row 0 and pressing positive makes "Ann" the perspective, so Ann's messages move
        // right and Me's move left.
        assertEquals("Ann", screen.preferences.getPerspective());
        assertTrue(rows(screen).contains("R:Hi there|R:How are you|L:Fine|"));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_pers));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        choices = dialog.findViewById(R.id.lv_items);
        // The current perspective now heads the list, marked "(Default)", followed by the other
        // sender and the third person entry.
        assertEquals(Arrays.asList("Ann(Default)", "Me", "Third person perspective"), screen.perspectives);
        shadowOf(choices).performItemClick(0);
        // Picking the entry that is already the default disables neutral again; picking "Me" and
        // pressing neutral switches to Me.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_NEUTRAL).isEnabled());
        shadowOf(choices).performItemClick(1);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("Me", screen.preferences.getPerspective());
        assertTrue(rows(screen).contains("L:Hi there|L:How are you|R:Fine|"));
    }

    @Test
    public void searchStepsThroughMatchesWithoutWrapping() {
        // This chat has no stored messages, so searching gives the no-result toast.
        ChatScreen empty = Robolectric.buildActivity(ChatScreen.class, new Intent(app, ChatScreen.class).putExtra("chatName", "Nobody")).setup().get();
        empty.fab.performClick();
        empty.searchText.setText("hi");
        empty.upSearch.performClick();
        assertEquals("No result found", ShadowToast.getTextOfLatestToast());
        ChatScreen screen = open("Me");
        screen.fab.performClick();
        screen.searchText.setText("H");
        screen.upSearch.performClick();
        // "H" matches case-insensitively: "Hi there", "How are you" and "attached" in the video
        // row give positions 2, 3 and 6. The day headers, which contain "h" in "March", are left
        // out, as the "march" search below confirms.
        assertEquals(Arrays.asList(2, 3, 6), screen.searchResults);
        // The first up press starts at the last match (index 2); after idling, the list selects
        // its position 6.
        assertEquals(2, screen.searchIndex);
        idle();
        assertEquals(6, screen.chatListView.getSelectedItemPosition());
        // Up presses stop at index 0 and down presses stop at index 2; neither wraps round.
        for (int i = 0; i < 3; i++) screen.upSearch.performClick();
        assertEquals(0, screen.searchIndex);
        for (int i = 0; i < 3; i++) screen.downSearch.performClick();
        assertEquals(2, screen.searchIndex);
        screen.searchText.setText("march");
        screen.downSearch.performClick();
        assertEquals("No result found", ShadowToast.getTextOfLatestToast());
        screen.searchText.setText("");
        screen.downSearch.performClick();
        assertEquals("Please type some keyword to search", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteChatRemovesRowsBroadcastsAndCloses() {
        ChatScreen screen = open("Me");
        final List<String> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { got.add(intent.getAction()); }
        }, new IntentFilter("refresh"));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        SQLiteDatabase db = new ChatDatabaseHelper(app).getReadableDatabase();
        // The sum is zero only if both the message table and the contact table are empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "CHAT_RECORD") + DatabaseUtils.queryNumEntries(db, "SAVED_CONTACTS"));
        assertEquals(Arrays.asList("refresh"), got);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void openMediaStartsTheViewerOfEachType() throws Exception {
        ChatScreen screen = open("Me");
        // For link types the last argument carries the link; the viewer gets it as "stream" and
        // the chat name as "name".
        screen.openMedia(0, "youtube", new File(""), "https://youtu.be/abc");
        Intent yt = next(screen);
        assertEquals(YoutubeActivity.class.getName(), yt.getComponent().getClassName());
        assertEquals("https://youtu.be/abc Friends", yt.getStringExtra("stream") + " " + yt.getStringExtra("name"));
        screen.openMedia(0, "location", new File(""), "geo:12.3,45.6");
        Intent geo = next(screen);
        // A location opens an ACTION_VIEW intent on the geo URI exactly as given.
        assertEquals(Intent.ACTION_VIEW + " geo:12.3,45.6", geo.getAction() + " " + geo.getDataString());
        File note = media("WhatsApp%20Voice%20Notes/PTT-1.opus");
        screen.openMedia(0, "Voice Notes", note, note.getPath());
        Intent audio = next(screen);
        assertEquals("audio/*", audio.getType());
        assertTrue(audio.getDataString().startsWith("content://com.quavoza.cbbackup.provider/"));
        File doc = media("WhatsApp%20Documents/report.pdf");
        screen.openMedia(0, "Documents", doc, doc.getPath());
        assertEquals("application/pdf", next(screen).getType());
        screen.openMedia(0, "unknown", new File(""), "");
        // An unknown type starts nothing and shows a toast instead.
        assertEquals("No Application found to open this media", ShadowToast.getTextOfLatestToast());
    }
}
