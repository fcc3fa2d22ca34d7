/*
 * Shows and edits one stored chat, named by the "name" extra, through ChatDatabaseHelper. onCreate
 * wires four buttons. Change type and delete messages open single-choice dialogs built by
 * singleChoiceList. Save number writes the number field, and change photo picks an image that
 * onActivityResult stores as a 256-pixel PNG. Both the number and photo writes are followed by
 * reload, which reads the contact, its sender names and the type lock again. After those changes
 * the views, profileNames and actionsAvailable match the store. Failures are caught and logged
 * through ErrorLogger.
 */
package com.quavoza.cbbackup.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quavoza.cbbackup.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.avatar.LetterAvatar;
import app.chat.BitmapDecoder;
import app.chat.ChatDatabaseHelper;
import app.chat.CircleBitmaps;
import app.ui.listener.EmptyProfileItemClickListener;
import app.ui.listener.EmptyProfileListItemClickListener;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import app.ui.listener.ProfileDeleteDialogListener;
import app.ui.listener.ProfileOptionsDialogListener;
import model.ChatContact;

/**
 * Edits one saved chat (extra "name"): its type, contact number and photo, and deletes the
 * messages of one of its senders. The screen is reloaded after each change.
 */
public class ProfileActivity extends AppCompatActivity {
    /**
     * The chat name from the intent; it is the key for every store call here and the text shown as
     * the name.
     */
    public String profile;
    public ChatDatabaseHelper profileStore;
    /** The chat's sender names, in the order the delete dialog lists them. */
    public List<String> profileNames;
    /** Row 0 sets an individual chat, row 1 a group. */
    public ArrayList<String> options;
    /** False when the chat's type is locked (CAN_CHANGE_TYPE other than "Y"). */
    public boolean actionsAvailable;
    public ExceptionLog logger;
    public ImageView photoView;
    public TextView nameView;
    public TextView typeView;
    public EditText numberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        logger = new ExceptionLog(this);
        profileStore = new ChatDatabaseHelper(this);
        options = new ArrayList<>();
        // These strings double as the type text: reload shows options.get(1) when groupFlag is
        // "Y", else options.get(0).
        options.add("Individual");
        options.add("Group");
        photoView = findViewById(R.id.profile_image);
        nameView = findViewById(R.id.profile_name);
        typeView = findViewById(R.id.profile_type);
        numberText = findViewById(R.id.profile_number);
        profile = getIntent().getStringExtra("name");

        findViewById(R.id.profile_change_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOptionsDialog();
            }
        });
        findViewById(R.id.profile_save_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String number = numberText.getText().toString().trim();
                    // An empty or whitespace-only field stores null, clearing the number rather
                    // than saving an empty string.
                    profileStore.setContactNumber(profile, number.isEmpty() ? null : number);
                    reload();
                } catch (Exception e) {
                    int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
                }
            }
        });
        findViewById(R.id.profile_change_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 1 is what onActivityResult checks before treating the result as a
                // picked photo.
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.profile_delete_messages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });
        // Fills the views the first time; profile must already be read from the intent, since
        // every query uses it.
        reload();
    }

    /** Reads the contact, its senders and its type lock again and shows them. */
    public final void reload() {
        try {
            // A null contact throws at its first field read and lands in the catch, leaving the
            // later views unchanged.
            ChatContact contact = profileStore.getContact(profile);
            profileNames = profileStore.getSenderNames(profile);
            // Read on each reload so the lock reflects the store after every change made here.
            actionsAvailable = profileStore.canChangeType(profile);
            nameView.setText(profile);
            // Only the exact flag "Y" shows Group; any other value, null included, shows
            // Individual.
            typeView.setText("Y".equals(contact.groupFlag) ? options.get(1) : options.get(0));
            numberText.setText(contact.contactNumber);
            if (contact.image != null) {
                photoView.setImageBitmap(CircleBitmaps.toCircle(BitmapDecoder.decodeBytes(contact.image)));
            } else if (!profile.startsWith("+")) {
                LetterAvatar.AvatarFactory avatarFactory = LetterAvatar.builder();
                // An empty name makes substring throw, and the catch logs it.
                photoView.setImageDrawable(((LetterAvatar.AvatarBuilder) avatarFactory).build(profile.substring(0, 1), getResources().getColor(R.color.colorPrimary)));
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
    }

    /** The picked image is cut to a square thumbnail and saved as the contact's photo. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an intent without a URI is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // extractThumbnail centre-crops and scales to 256x256; PNG is lossless, so the
                // quality argument of 100 has no effect.
                ThumbnailUtils.extractThumbnail(bitmap, 256, 256).compress(Bitmap.CompressFormat.PNG, 100, out);
                // Saving first and then calling reload makes the view show the stored image,
                // circled, rather than the raw pick.
                profileStore.setContactImage(profile, out.toByteArray());
                reload();
            } catch (Exception e) {
                int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
                ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
            }
        }
    }

    /** Single-choice list of options; OK applies the checked one (ProfileOptionsDialogListener). */
    public final void showOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select type");
        final ListView lvItems = singleChoiceList(builder, options, "Is this an individual or a group chat?");
        // Pre-checks the row that matches the stored flag, so the dialog opens on the current
        // type.
        lvItems.setItemChecked("Y".equals(profileStore.getContact(profile).groupFlag) ? 1 : 0, true);
        builder.setPositiveButton("OK", new ProfileOptionsDialogListener(ProfileActivity.this, lvItems));

        final AlertDialog dialog = builder.create();
        lvItems.setOnItemClickListener(new EmptyProfileItemClickListener(ProfileActivity.this));
        dialog.show();
    }

    /** Single-choice list of profileNames; Delete removes the checked sender's messages. */
    public final void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete messages");
        // Rows come from profileNames as of the last reload; no query runs when the dialog opens.
        final ListView lvItems = singleChoiceList(builder, profileNames, "Every message of the selected sender in this chat is deleted");
        builder.setPositiveButton("Delete", new ProfileDeleteDialogListener(ProfileActivity.this, lvItems));

        final AlertDialog dialog = builder.create();
        lvItems.setOnItemClickListener(new EmptyProfileListItemClickListener(ProfileActivity.this));
        dialog.show();
    }

    /** Sets the dialog's view to a message over a single-choice list of items, and returns the list. */
    private ListView singleChoiceList(AlertDialog.Builder builder, List<String> items, String message) {
        // simple_list_item_single_choice gives each row a radio button; CHOICE_MODE_SINGLE below
        // lets the list keep one checked row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ProfileActivity.this, android.R.layout.simple_list_item_single_choice, items);
        // Inflated with no parent because the dialog supplies the container once the view is set
        // on the builder.
        View view = getLayoutInflater().inflate(R.layout.list_alert, null);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        tvMsg.setText(message);
        ListView lvItems = view.findViewById(R.id.lv_items);
        lvItems.setAdapter(adapter);
        lvItems.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        builder.setView(view);
        return lvItems;
    }
}
