/*
 * Robolectric tests for the contact dialog opened from the chat list and for the profile editing
 * screen. Each test seeds SAVED_CONTACTS and CHAT_RECORD through ChatImporterTest.saveContact and
 * saveMessage, starts MainActivity or ProfileActivity, and drives it with clicks. It then checks
 * toasts, started intents and columns read straight from the database. Permission requests are
 * answered by answer, which grants in the shadow application before delivering the result, so the
 * held-back action runs inside the callback. The dialog is always looked up by the tag "Contact
 * Dialog" after the main looper idles, and single-choice dialogs are driven through pick.
 */
package com.quavoza.cbbackup;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quavoza.cbbackup.activity.MainActivity;
import com.quavoza.cbbackup.activity.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.avatar.LetterAvatar;
import app.chat.ChatDatabaseHelper;
import app.settings.ProfileContactDialog;

import static app.chat.ChatImporterTest.saveContact;
import static app.chat.ChatImporterTest.saveMessage;
import static com.quavoza.cbbackup.ChatsInOutTest.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Avatar tap -> READ_CONTACTS -> dialog; Call (the grant places it), WhatsApp, Edit. */
    @Test
    public void contactDialogFromAvatarTapCallsWhatsAppsAndEdits() {
        // The saveContact arguments are chat name, group flag, type-change flag, number and photo
        // bytes. Alice is an individual with a number and no photo.
        saveContact("Alice", "N", "Y", "5551234", null);
        saveMessage("Alice", "Alice", "hi", "12/03/21, 9:15 pm");
        MainActivity main = startMain().get();
        ListView list = main.findViewById(R.id.list);
        // Builds row 0 directly from the adapter; Alice is the only chat.
        View row = list.getAdapter().getView(0, null, list);
        // The avatar tap first asks for READ_CONTACTS. The dialog exists only after the grant is
        // answered.
        row.findViewById(R.id.largeIcon2).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS, grant(main));
        View dialog = dialogView(main);

        assertEquals("Alice", ((TextView) dialog.findViewById(R.id.name_text)).getText().toString());
        // With no photo, the individual icon shows and a LetterAvatar fills largeIcon_profile2. A
        // stored photo uses largeIcon_profile instead, as the group test checks.
        assertEquals(R.drawable.ic_individual, shadowOf(((ImageView) dialog.findViewById(R.id.group_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.largeIcon_profile2).getVisibility());
        assertTrue(((ImageView) dialog.findViewById(R.id.largeIcon_profile2)).getDrawable() instanceof LetterAvatar);

        dialog.findViewById(R.id.call_icon).performClick();
        // The Call click asks for CALL_PHONE, and answering the grant places the call without a
        // second click.
        assertEquals(Manifest.permission.CALL_PHONE, grant(main));
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        // WhatsApp counts as present only when the package manager resolves an https VIEW to
        // com.whatsapp, which installWhatsApp registers.
        installWhatsApp();
        dialog.findViewById(R.id.whatsapp_icon).performClick();
        Intent whatsapp = shadowOf(main).getNextStartedActivity();
        // The stored 5551234 is sent as +15551234, and the intent is pinned to the WhatsApp
        // package.
        assertEquals("https://api.whatsapp.com/send?phone=+15551234", whatsapp.getDataString());
        assertEquals("com.whatsapp", whatsapp.getPackage());
        // A number that already starts with "+" goes into the link as given.
        ProfileContactDialog.openWhatsApp((ProfileContactDialog) main.getSupportFragmentManager().findFragmentByTag("Contact Dialog"), "+447700900123");
        assertEquals("https://api.whatsapp.com/send?phone=+447700900123", shadowOf(main).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.edit_profile).performClick();
        // The idle lets the edit click's posted work run, both starting ProfileActivity and
        // removing the dialog fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Alice", edit.getStringExtra("name"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Contact Dialog"));
    }

    /** A group shows its icon and photo and refuses Call and WhatsApp; no number asks for a profile. */
    @Test
    public void groupRefusesCallAndWhatsAppAndNoNumberAsksForProfile() {
        // CALL_PHONE is granted and WhatsApp installed before the test, so the refusals can only
        // come from the group check.
        saveContact("Team", "Y", "Y", "5551234", photoBytes());
        saveContact("Bob", "N", "Y", null, null);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        installWhatsApp();
        MainActivity main = startMain().get();
        View dialog = openDialog(main, "Team");
        assertEquals(R.drawable.ic_group, shadowOf(((ImageView) dialog.findViewById(R.id.group_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.largeIcon_profile).getVisibility());
        // A stored photo shows as a bitmap in largeIcon_profile.
        assertTrue(((ImageView) dialog.findViewById(R.id.largeIcon_profile)).getDrawable() instanceof BitmapDrawable);
        dialog.findViewById(R.id.call_icon).performClick();
        assertEquals("This action is not allowed for group", ShadowToast.getTextOfLatestToast());
        // The reset keeps the next assertion from passing on the earlier toast.
        ShadowToast.reset();
        dialog.findViewById(R.id.whatsapp_icon).performClick();
        assertEquals("This action is not allowed for group", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((ProfileContactDialog) main.getSupportFragmentManager().findFragmentByTag("Contact Dialog")).dismiss();
        // Bob has neither a number nor a "+" name, so both actions ask for a profile.
        dialog = openDialog(main, "Bob");
        dialog.findViewById(R.id.call_icon).performClick();
        assertEquals("Please set up profile first", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        dialog.findViewById(R.id.whatsapp_icon).performClick();
        assertEquals("Please set up profile first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // a "+" name with no stored number is dialled after the CALL_PHONE grant
        ((ProfileContactDialog) main.getSupportFragmentManager().findFragmentByTag("Contact Dialog")).dismiss();
        saveContact("+15550000", "N", "Y", null, null);
        // Revokes the grant made earlier so that the Call click has to request it again.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        openDialog(main, "+15550000").findViewById(R.id.call_icon).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, grant(main));
        // The name itself is dialled, because it starts with "+" and no number is stored.
        assertEquals("tel:+15550000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Type through the options dialog, number, photo and the delete dialog, each reloaded. */
    @Test
    public void profileActivityEditsTypeNumberPhotoAndDeletesASendersMessages() throws Exception {
        // Alice's chat holds one message from Alice and two from Bob. Bob's message in "Other"
        // must survive the deletion.
        saveContact("Alice", "N", "Y", null, null);
        saveMessage("Alice", "Alice", "hi", "12/03/21, 9:15 pm");
        saveMessage("Alice", "Bob", "hello", "12/03/21, 9:16 pm");
        saveMessage("Alice", "Bob", "bye", "12/03/21, 9:17 pm");
        saveMessage("Other", "Bob", "elsewhere", "12/03/21, 9:18 pm");
        ProfileActivity profile = startProfile("Alice");
        assertEquals("Alice", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertEquals("Individual", ((TextView) profile.findViewById(R.id.profile_type)).getText().toString());

        profile.findViewById(R.id.profile_change_type).performClick();
        // Row 1 of the type options is Group. The choice is written to GROUP_FLAG and the label
        // reloads.
        pick(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Y", column("Alice", "GROUP_FLAG"));
        assertEquals("Group", ((TextView) profile.findViewById(R.id.profile_type)).getText().toString());
        profile.findViewById(R.id.profile_change_type).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Y", column("Alice", "GROUP_FLAG"));

        ((EditText) profile.findViewById(R.id.profile_number)).setText(" 5550000 ");
        profile.findViewById(R.id.profile_save_number).performClick();
        assertEquals("5550000", column("Alice", "CONTACT_NUM"));
        assertEquals("5550000", ((EditText) profile.findViewById(R.id.profile_number)).getText().toString());
        ((EditText) profile.findViewById(R.id.profile_number)).setText(" ");
        // Input of only a space clears CONTACT_NUM to SQL NULL.
        profile.findViewById(R.id.profile_save_number).performClick();
        assertNull(column("Alice", "CONTACT_NUM"));

        profile.findViewById(R.id.profile_change_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(photoBytes());
        }
        // The picker returns a file Uri of a PNG. The bytes end up in the contact's image and the
        // view shows a bitmap.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertNotNull(new ChatDatabaseHelper(app).getContact("Alice").image);
        assertTrue(((ImageView) profile.findViewById(R.id.profile_image)).getDrawable() instanceof BitmapDrawable);

        // profileNames holds the distinct senders of this chat.
        assertEquals("[Alice, Bob]", profile.profileNames.toString());
        profile.findViewById(R.id.profile_delete_messages).performClick();
        // Row 1 is Bob. Alice's chat drops from 3 messages to 1, and "Other" keeps its Bob
        // message, so the deletion stays within this chat.
        pick(1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("Alice"));
        assertEquals(1, count("Other"));
        assertEquals("[Alice]", profile.profileNames.toString());
    }

    /** A locked type (CAN_CHANGE_TYPE "N") is not changed and says so. */
    @Test
    public void lockedTypeIsNotChanged() {
        saveContact("Team", "Y", "N", null, null);
        ProfileActivity profile = startProfile("Team");
        profile.findViewById(R.id.profile_change_type).performClick();
        // Row 0 asks for Individual on a locked group. It is refused with a toast, and both the
        // stored flag and the label stay "Group".
        pick(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Action not available", ShadowToast.getTextOfLatestToast());
        assertEquals("Y", column("Team", "GROUP_FLAG"));
        assertEquals("Group", ((TextView) profile.findViewById(R.id.profile_type)).getText().toString());
    }

    private ProfileActivity startProfile(String name) {
        return Robolectric.buildActivity(ProfileActivity.class,
                new Intent(app, ProfileActivity.class).putExtra("name", name)).setup().get();
    }

    private String grant(Activity activity) {
        return answer(activity, PackageManager.PERMISSION_GRANTED);
    }

    /** Answers the pending permission request as the system does, and returns the permission's name. */
    static String answer(Activity activity, int result) {
        // Robolectric records a permission request as an activity started for a result. Its intent
        // lists the requested names under that extra.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // The grant is made before the result is delivered, so a permission check inside the
        // callback already passes.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        // Clears the request intent so that the next getNextStartedActivity returns what the
        // callback starts, such as the call intent.
        shadowOf(activity).clearNextStartedActivities();
        // The results array has one entry, which matches single-permission requests; names[0] is
        // what gets returned.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        return names[0];
    }

    private View openDialog(MainActivity main, String name) {
        // Sets the chosen chat and opens the dialog directly, skipping the list tap and its
        // READ_CONTACTS request.
        main.contactName = name;
        main.showContactDialog();
        return dialogView(main);
    }

    private View dialogView(MainActivity main) {
        // The idle lets the fragment transaction commit so that getView returns the dialog's view.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ProfileContactDialog) main.getSupportFragmentManager().findFragmentByTag("Contact Dialog")).getView();
    }

    /** Checks a row of the latest single-choice dialog and presses one of its buttons. */
    static void pick(int row, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.lv_items);
        // Checks the row in the dialog's lv_items list, then presses the button. The final idle
        // runs the work that the click posts.
        items.setItemChecked(row, true);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void installWhatsApp() {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registers a com.whatsapp activity with an https VIEW filter so that the intent resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
    }

    static byte[] photoBytes() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A 20x20 bitmap encoded as PNG, used both as a stored contact photo and as the picked
        // file.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String column(String chat, String column) {
        // Reads one column of the chat's SAVED_CONTACTS row. SQL NULL comes back as null.
        try (Cursor c = new ChatDatabaseHelper(app).getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM SAVED_CONTACTS WHERE CHAT_NAME = ?", new String[]{chat})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    private int count(String chat) {
        // Counts the chat's rows in CHAT_RECORD across all senders.
        try (Cursor c = new ChatDatabaseHelper(app).getReadableDatabase().rawQuery(
                "SELECT count(1) FROM CHAT_RECORD WHERE CHAT_NAME = ?", new String[]{chat})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
