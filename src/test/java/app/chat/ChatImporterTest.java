/*
 * Robolectric tests of ChatImporter reading an exported chat text into the chat database under the
 * chat Team. setUp clears the importer's static helpers and saves the Team contact row; each
 * import reads a string through a BufferedReader. The tests cover the two timestamp formats, lines
 * that continue a message or carry no sender, the group guess from the number of senders, and
 * merges that keep only messages newer than the last stored minute. The static helpers are shared
 * with ChatsInOutTest.
 */
package app.chat;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.StringReader;

import model.ChatRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatImporterTest {
    private Application app;
    private ChatDatabaseHelper db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Nulled first so the importer's statics do not carry an earlier test's context into this
        // one.
        resetImporter();
        db = new ChatDatabaseHelper(app);
        // CAN_CHANGE_TYPE is Y, so an import may still change the chat's group flag; the group
        // test checks it is locked afterwards.
        saveContact("Team", "N", "Y", null, null);
    }

    /** The importer keeps its helpers in statics made from the first context it saw (an earlier test's). */
    public static void resetImporter() {
        ChatImporter.database = null;
        ChatImporter.context = null;
        ChatImporter.logger = null;
        ChatImporter.prefs = null;
    }

    /** Saves a chat's contact row (SAVED_CONTACTS) through a connection of its own. */
    public static void saveContact(String name, String group, String canChange, String number, byte[] image) {
        ContentValues values = new ContentValues();
        values.put("CHAT_NAME", name);
        values.put("GROUP_FLAG", group);
        values.put("CAN_CHANGE_TYPE", canChange);
        values.put("CONTACT_NUM", number);
        values.put("IMAGE", image);
        insert("SAVED_CONTACTS", values);
    }

    /** Saves one message row of a chat (CHAT_RECORD). */
    public static void saveMessage(String chat, String sender, String text, String time) {
        ContentValues values = new ContentValues();
        values.put("CHAT_NAME", chat);
        values.put("WHATSAPP_NAME", sender);
        values.put("CHAT_TEXT", text);
        values.put("TIME", time);
        insert("CHAT_RECORD", values);
    }

    private static void insert(String table, ContentValues values) {
        // A fresh connection per insert, closed at once, so the row is written before the importer
        // or the test's own helper reads it.
        SQLiteDatabase db = new ChatDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert(table, null, values);
        db.close();
    }

    private void importChat(String text, boolean update) {
        // Only update varies between calls; the merge tests pass it as true to add to a chat
        // already stored.
        ChatImporter.importChat(new BufferedReader(new StringReader(text)), false, true, update, app, "Team");
    }

    /** The stored messages of a chat as "sender|text|time;" each. */
    public static String rows(ChatDatabaseHelper db, String chat) {
        StringBuilder sb = new StringBuilder();
        // Rows are joined in the order getChatRecords returns them, and the expected strings list
        // them in import order.
        for (ChatRecord m : db.getChatRecords(chat)) sb.append(m.sender).append('|').append(m.message).append('|').append(m.timestamp).append(';');
        return sb.toString();
    }

    @Test
    public void readsBothTimestampFormats() {
        // An empty import runs first, which sets up the importer's static state before parseDate
        // and isTimestampLine are called on their own.
        importChat("", false);
        assertTrue(ChatImporter.isTimestampLine("12/03/21, 9:15 pm - A: hi"));
        assertTrue(ChatImporter.isTimestampLine("12/03/21, 21:15 - A: hi"));
        assertFalse(ChatImporter.isTimestampLine("see you - later"));
        assertNotNull(ChatImporter.parseDate("12/03/21, 9:15 PM"));
        // 9:15 pm and 21:15 give the same date, and 12:15 pm equals 12:15, so noon is not read as
        // midnight.
        assertEquals(ChatImporter.parseDate("12/03/21, 9:15 pm"), ChatImporter.parseDate("12/03/21, 21:15"));
        assertEquals(ChatImporter.parseDate("12/03/21, 12:15 pm"), ChatImporter.parseDate("12/03/21, 12:15"));
        // Text that fits neither format gives null rather than throwing.
        assertNull(ChatImporter.parseDate("yesterday"));
    }

    @Test
    public void continuationAndSystemLinesAndTheTwoSenderRule() {
        importChat("12/03/21, 21:15 - A: hi\nsee you - later\n\n12/03/21, 21:16 - You created group \"Team\"\n"
                + "12/03/21, 21:17 - B: ok\n", false);
        // The line without a timestamp and the blank line join A's message, newlines kept. The
        // group-creation line has no sender and is stored under the marker sender seen in the
        // expected string.
        assertEquals("A|hi\nsee you - later\n|12/03/21, 21:15;##420##|You created group \"Team\"|12/03/21, 21:16;"
                + "B|ok|12/03/21, 21:17;", rows(db, "Team"));
        // Two distinct senders, A and B, are not enough to call the chat a group, so its flag
        // stays N.
        assertFalse(ChatImporter.isGroup);
        assertEquals("N", db.getGroupFlag("Team", true));

        // A third sender, C, makes the importer call the chat a group. It sets the flag to Y,
        // locks the type so canChangeType is false, and says so in a toast.
        importChat("12/03/21, 21:18 - A: one\n12/03/21, 21:19 - B: two\n12/03/21, 21:20 - C: three\n", true);
        assertTrue(ChatImporter.isGroup);
        assertEquals("Y", db.getGroupFlag("Team", true));
        assertFalse(db.canChangeType("Team"));
        assertEquals("It looks like a group, changing by default", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMergeTakesOnlyMessagesAfterTheLastStoredMinute() {
        importChat("12/03/21, 9:15 pm - A: hi\n", false);
        // The last stored message is at 9:15 pm. Everything stamped in that minute is skipped,
        // including its continuation line and a sender not stored yet, and importing starts at
        // 9:16 pm.
        importChat("12/03/21, 9:15 pm - A: hi\nold tail\n12/03/21, 9:15 pm - B: same minute\n"
                + "12/03/21, 9:16 pm - B: newer\nits tail\n12/03/21, 9:17 pm - B left\n", true);
        assertEquals("A|hi|12/03/21, 9:15 pm;B|newer\nits tail|12/03/21, 9:16 pm;##420##|B left|12/03/21, 9:17 pm;", rows(db, "Team"));

        // A file whose newest message is already stored adds nothing; the user is told and the
        // count stays at three.
        importChat("12/03/21, 9:16 pm - B: newer\n", true);
        assertEquals("Nothing to update", ShadowToast.getTextOfLatestToast());
        assertEquals(3, db.getChatRecords("Team").size());
    }
}
