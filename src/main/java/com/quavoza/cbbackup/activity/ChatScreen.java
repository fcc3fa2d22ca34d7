/*
 * Shows one stored chat as a list of message bubbles. The chat is read from a local database by
 * the chat name passed in the launching intent. onCreate loads the records once into messages.
 * loadMessages then rebuilds the perspective list and a fresh adapter from those records, putting
 * each record on the right (the chosen person), the left (others) or the middle (date headers and
 * one special sender marker). The options menu opens a perspective dialog that calls loadMessages
 * again, a delete dialog that removes the chat's rows and broadcasts "refresh", or the media
 * gallery. A floating button toggles a search bar whose arrows call navigateSearch, which caches
 * matching positions in searchResults until the search text changes.
 */
package com.quavoza.cbbackup.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quavoza.cbbackup.R;

import app.backup.adapter.MessageAdapter;
import app.chat.ChatDatabaseHelper;
import app.chat.ChatPrefs;
import app.chat.GalleryHelper;
import model.ChatMessage;
import model.ChatRecord;
import model.GalleryItem;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import app.ui.listener.SelectItemRunnable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatScreen extends AppCompatActivity implements MessageAdapter.ActionListener{

    public ListView chatListView;
    /**
     * Records of this chat as read in onCreate. loadMessages only reads them, so a redraw with
     * another perspective reuses the same rows. It stays the empty list made in onCreate when the
     * lookup throws.
     */
    public ArrayList<ChatRecord> messages;
    public ChatPrefs preferences;
    public ChatDatabaseHelper chatDatabase;
    public EditText messageEditText;
    public MessageAdapter messageAdapter;
    /**
     * When true, sender names are shown in every perspective, not only the third person view. It
     * is set from the chat's group flag being "Y".
     */
    public boolean showAllMessages=false;
    /**
     * One of "R", "L" or "M", recomputed for each record in loadMessages.
     */
    public String sideCode="R";
    public String chatName = null;
    /**
     * Sender names of the chat. The saved default carries a "(Default)" suffix, and one extra
     * third person entry is always last. Rebuilt on every loadMessages call.
     */
    public List<String> perspectives;
    /**
     * Previous date header and previous named sender while the adapter is filled, so each date
     * gets one header and a run of messages from one sender shows the name once.
     */
    public String lastDate = "", lastSender = "";
    public FloatingActionButton fab;
    public LinearLayout searchLayout;
    public EditText searchText;
    public ImageView upSearch, downSearch;
    public boolean searchVisible = false;
    /**
     * Adapter positions that match the search text. Empty means no search has run for the current
     * text, or the last one found nothing.
     */
    public List<Integer> searchResults = new ArrayList<>();
    /**
     * Index into searchResults of the match currently selected.
     */
    public int searchIndex = 0;
    /**
     * Position of the saved default in perspectives. It is -1 only when the redraw was third
     * person and the saved default matches no sender.
     */
    public int defaultPerspectiveIndex;
    public ExceptionLog errorReporter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_screen);

        Toolbar toolbar = findViewById(R.id.toolbar);

        messages = new ArrayList<>();
        chatListView = findViewById(R.id.chatListView);
        messageEditText = findViewById(R.id.message);
        preferences = new ChatPrefs(this);
        chatDatabase = new ChatDatabaseHelper(this);
        errorReporter = new ExceptionLog(this);
        fab = findViewById(R.id.fab_chat);
        searchLayout = findViewById(R.id.searchView);
        searchText = findViewById(R.id.search_text);
        upSearch = findViewById(R.id.up_search);
        downSearch = findViewById(R.id.down_search);

        try
        {
            Bundle extras = getIntent().getExtras();
            if(extras!=null){
                String comeFrom = extras.getString("from");
                chatName = extras.getString("chatName");
                // Prepares the adapter's media lookup for this chat before any messages are built.
                MessageAdapter.loadMediaIndex(chatName);
                // Only the exact flag "Y" turns on showing sender names in every perspective.
                showAllMessages="Y".equals(chatDatabase.getGroupFlag(chatName, true))? true:false;

                if(chatName!=null) {
                    try {
                        // If this throws, messages stays the empty list, and loadMessages then
                        // shows the "not available" toast.
                        messages = chatDatabase.getChatRecords(chatName);
                    }
                    catch (Exception e) {
                        Calendar now = Calendar.getInstance();
                        System.out.println("issue => " + e.toString() + " Current time => " + now.getTime());
                    }
                    setTitle(chatName);
                }
                else{
                    Toast.makeText(this, "Chat history not available", Toast.LENGTH_SHORT).show();
                }
            }

            // Runs even without extras, drawing the chat from the saved default perspective.
            loadMessages(preferences.getPerspective());

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Each tap flips between an open search bar (close icon) and a closed one
                        // (search icon).
                        searchVisible = !searchVisible;
                        if (searchVisible) {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_close);
                            searchLayout.setVisibility(View.VISIBLE);
                            fab.setImageDrawable(drawable);
                            searchText.requestFocus();
                            // The up arrow moves toward earlier matches and the down arrow toward
                            // later ones; both share the cached results.
                            upSearch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    navigateSearch(ChatScreen.this, true);
                                }
                            });
                            downSearch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    navigateSearch(ChatScreen.this, false);
                                }
                            });
                            searchText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Any edit discards the cached matches, so the next arrow
                                    // press scans again for the new text.
                                    searchResults = new ArrayList<>();
                                    searchIndex = 0;
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                        } else {
                            Drawable drawable = getResources().getDrawable(R.drawable.ic_search);
                            searchLayout.setVisibility(View.GONE);
                            fab.setImageDrawable(drawable);
                            // Closing clears the text and the cache, so reopening starts a new
                            // search.
                            searchText.getText().clear();
                            searchResults = new ArrayList<>();
                            searchIndex = 0;
                        }
                    } catch (Exception e) {
                        int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    }
                }
            });

        }
        catch (Exception e){
            // The log entry holds the class name and a line number read from the current thread's
            // stack, followed by the exception.
            int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"), errorReporter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action runs inside its own try, so a failure is logged and the item still counts as
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_pers:
                try{showPerspectiveDialog();}
                catch (Exception e){
                    int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ErrorLogger.logException(e, new StringBuilder(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"), errorReporter);
                }
                return true;
            case R.id.action_delete:
                try{showDeleteDialog();}
                catch (Exception e){
                    int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ErrorLogger.logException(e, new StringBuilder(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"), errorReporter);
                }
                return true;
            case R.id.action_media:
                try {
                    Intent intent = new Intent(this, GalleryActivity.class);
                    // The gallery receives the chat name as its "title" extra.
                    intent.putExtra("title", chatName);
                    startActivity(intent);
                } catch (Exception e) {
                    int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ErrorLogger.logException(e, new StringBuilder(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"), errorReporter);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public final void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle("Delete chat?");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens a writable database, removes this chat's rows from both tables, then
                // closes it before anyone is told to reload.
                chatDatabase.database = chatDatabase.getWritableDatabase();
                chatDatabase.database.delete("CHAT_RECORD", "CHAT_NAME = ?", new String[]{chatName});
                chatDatabase.database.delete("SAVED_CONTACTS", "CHAT_NAME = ?", new String[]{chatName});
                chatDatabase.database.close();
                try {
                    // A local "refresh" broadcast reaches receivers in this app that listen for
                    // it, such as a screen listing chats.
                    Intent i = new Intent("refresh");
                    LocalBroadcastManager.getInstance(ChatScreen.this).sendBroadcast(i);
                }
                catch (Exception e){
                    int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    ErrorLogger.logException(e, new StringBuilder(ChatScreen.this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"), errorReporter);
                }
                // Leaves this screen, since the chat it showed no longer exists.
                onBackPressed();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public final void showPerspectiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyDialogTheme);
        builder.setTitle("Change your perspective");
        // The adapter shows the perspectives list itself, so rows carry the "(Default)" and third
        // person suffixes.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, perspectives);
        final View customView = getLayoutInflater().inflate(R.layout.list_alert, null);
        ((TextView) customView.findViewById(R.id.tv_msg)).setText("What matters more?\nWhat you see? or how you see?\nWant to read the chat with some other person's perspective?");
        final ListView listView = customView.findViewById(R.id.lv_items);
        listView.setAdapter(adapter);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // With no default, the shown view is the third person one, so its row is checked.
        listView.setItemChecked(defaultPerspectiveIndex == -1 ? perspectives.size() - 1 : defaultPerspectiveIndex, true);
        builder.setView(customView);
        builder.setPositiveButton("ONLY ONCE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Row text may carry a suffix, so the cases below swap it for a clean value.
                String per = perspectives.get(listView.getCheckedItemPosition());
                // The last row is the third person view, drawn with an empty perspective. The
                // default row is replaced by the saved preference, without the suffix.
                if(listView.getCheckedItemPosition()==perspectives.size()-1)
                    per = "";
                else if(listView.getCheckedItemPosition()==defaultPerspectiveIndex)
                    per = preferences.getPerspective();
                // With no default saved yet, picking a person even through "ONLY ONCE" saves that
                // person as the default. Picking third person leaves the preference empty.
                if(!"".equals(per) && "".equals(preferences.getPerspective())){
                    preferences.setPerspective(per);
                    Toast.makeText(ChatScreen.this, "Your default perspective is changed to "+per, Toast.LENGTH_LONG).show();
                }
                // Redraws the whole list from the stored records with the chosen perspective.
                loadMessages(per);
            }
        });
        builder.setNeutralButton("Change default", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The neutral button is enabled only for rows that are neither the last nor the
                // default, so this row text is a plain sender name.
                String per = perspectives.get(listView.getCheckedItemPosition());
                preferences.setPerspective(per);
                if(defaultPerspectiveIndex!=-1){
                    perspectives.set(defaultPerspectiveIndex, perspectives.get(defaultPerspectiveIndex).replace("(Default)", ""));
                }
                Toast.makeText(ChatScreen.this,"Your default perspective is changed to "+per, Toast.LENGTH_LONG).show();
                loadMessages(per);
            }
        });
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the neutral button only makes sense for a real, non-default person
                if(listView.getCheckedItemPosition()==perspectives.size()-1 || listView.getCheckedItemPosition()==defaultPerspectiveIndex)
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
                else
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(true);
            }
        });
        dialog.show();
        // The neutral button is disabled only after show(), which is where AlertDialog builds its
        // buttons.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(false);
    }

    /**
     * The first press after the text changes runs the scan. Later presses only move the index
     * within the cached results.
     */
    public static void navigateSearch(ChatScreen activity, boolean previous){
        // When the last scan found nothing, the cache stays empty, so every press scans again.
        if(activity.searchResults.size()==0){
            String keyWord = activity.searchText.getText().toString();
            // A chat with no messages has no adapter, so it has no matches.
            if(keyWord!=null && !"".equals(keyWord) && activity.messageAdapter!=null){
                MessageAdapter adapter = activity.messageAdapter;
                ArrayList<Integer> ids = new ArrayList<>();
                for (int i = 0; i < adapter.messages.size(); i++) {
                    // Date headers and special sender rows (side "M") are skipped. Matching
                    // ignores case, so "hi" matches "Oh HI there".
                    if (!"M".equals(adapter.messages.get(i).side) && adapter.messages.get(i).message.toLowerCase().contains(keyWord.toLowerCase())) {
                        ids.add(i);
                    }
                }
                activity.searchResults = ids;
                System.out.println("ids:"+activity.searchResults);
            }
            // A fresh search starts at the last match in list order, so the up arrow walks back
            // toward earlier messages.
            if(activity.searchResults.size()>0)
                activity.searchIndex = activity.searchResults.size()-1;
        }
        else{
            // Moves stop at the ends rather than wrapping. With three matches and the index at 2,
            // a down press keeps it at 2.
            if(!previous){
                if(activity.searchIndex<activity.searchResults.size()-1)
                    ++activity.searchIndex;
            }
            else{
                if(activity.searchIndex>0)
                    --activity.searchIndex;
            }
        }
        // With matches, the activity is handed to SelectItemRunnable, queued on the list view
        // through post.
        if("".equals(activity.searchText.getText().toString()))
            Toast.makeText(activity, "Please type some keyword to search", Toast.LENGTH_SHORT).show();
        else if(activity.searchResults.size()>0)
                activity.chatListView.post(new SelectItemRunnable(activity));
        else
            Toast.makeText(activity, "No result found", Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks a viewer by the type string. The file is used only for the types handed to other apps
     * through the file provider.
     */
    public void openMedia(int position, String type, File file, String path){
        try {
            if ("unknown".equals(type)) {
                Toast.makeText(this, "No Application found to open this media", Toast.LENGTH_LONG).show();
            } else {
                if ("youtube".equals(type)) {
                    // YouTube media goes to the in-app player, with the path as its "stream"
                    // extra.
                    Intent intent = new Intent(this, YoutubeActivity.class);
                    intent.putExtra("stream", path);
                    intent.putExtra("name", chatName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if("text".equals(type)){
                    // plain text has nothing to open
                }
                else if ("location".equals(type)) {
                    // A location path is parsed as a URI and opened by whichever app handles
                    // ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if ("Images".equals(type)||"Stickers".equals(type)||"Video".equals(type)||"Animated Gifs".equals(type)) {
                    // Picture and video types open the slideshow with a one-item list at position
                    // 0. The title is the text after the last "/": "/a/b/pic.jpg" gives "pic.jpg",
                    // and a path without "/" gives the whole path.
                    Intent intent= new Intent(this, SlideshowActivity.class);
                    GalleryItem galleryItem = new GalleryItem();
                    galleryItem.path = path;
                    galleryItem.type = type;
                    ArrayList<GalleryItem> list = new ArrayList<>();
                    list.add(galleryItem);
                    intent.putExtra("images",list);
                    intent.putExtra("position",0);
                    intent.putExtra("title",path.substring(path.lastIndexOf("/")+1));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    // The file is exposed through this app's file provider, and read permission is
                    // granted so the outside viewer can open it.
                    Uri dataUri = FileProvider.getUriForFile(this, "com.quavoza.cbbackup.provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if ("Audio".equals(type) || "Voice Notes".equals(type)) {
                        intent.setDataAndType(dataUri, "audio/*");
                    } else if ("Documents".equals(type)|| "vcf".equals(type)) {
                        // Documents and contact cards get a MIME type worked out from the path.
                        String mimetype = GalleryHelper.mimeTypeOf(path);
                        intent.setDataAndType(dataUri, mimetype);
                        if("application/vnd.android.package-archive".equals(mimetype)){
                            // An apk only draws this hint; the view intent is still started below.
                            Toast.makeText(this, "This is an apk file, long press to download it", Toast.LENGTH_LONG).show();
                        }
                    }
                    // When no installed app accepts the intent, the user sees a toast and the
                    // failure is logged.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "No Application found to open this media", Toast.LENGTH_LONG).show();
                        int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
                        errorReporter.log(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"+e.toString());
                    } catch (Exception e) {
                        Toast.makeText(this, "No Application found to open this media", Toast.LENGTH_LONG).show();
                        int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
                        errorReporter.log(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"+e.toString());
                    }
                }
            }
        }
        catch (Exception e) {
            int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"), errorReporter);
        }
    }

    public void loadMessages(String per){
        try {
            // The list is read again on each call, so markers added by an earlier call never pile
            // up.
            perspectives = chatDatabase.getSenderNames(chatName);
            defaultPerspectiveIndex = -1;
            // Stays true only while per matches no sender name.
            boolean customPerMatch = true;
            for (int i=0; i<perspectives.size(); i++){
                if(perspectives.get(i).equals(preferences.getPerspective())) {
                    perspectives.set(i, perspectives.get(i) + "(Default)");
                    defaultPerspectiveIndex = i;
                }
                if(perspectives.get(i).equals(per)){
                    customPerMatch = false;
                }
            }
            // The saved default matches no sender. A non-empty per adds an entry with the saved
            // name and a "(Third person perspective default)" suffix, and the default index points
            // at it; otherwise a plain third person entry is added.
            if(defaultPerspectiveIndex == -1){
                if(!"".equals(per)) {
                    perspectives.add(preferences.getPerspective() + "(Third person perspective default)");
                    defaultPerspectiveIndex = perspectives.size()-1;
                }
                else
                    perspectives.add("Third person perspective");
                // A perspective matching no sender falls back to third person, with every message
                // on the left and names shown.
                if(customPerMatch) {
                    per = "";
                }
            }
            else{
                perspectives.add("Third person perspective");
            }
            // The adapter is rebuilt only when records exist. Otherwise the previous adapter, if
            // any, stays in place.
            if(messages!=null && messages.size()>0) {
                messageAdapter = new MessageAdapter(this, R.layout.single_message, this.chatName);
                messageAdapter.listener = this;
                // A redraw starts a fresh list, so no date or sender counts as seen yet.
                lastDate = "";
                lastSender = "";
                for (ChatRecord msg : messages) {
                    // With an empty per, no named sender lands on the right, giving the third
                    // person view.
                    sideCode = (msg.sender.equals(per)) ? "R" : (msg.sender.equals("##420##")) ? "M" : "L";
                    String message = msg.message;
                    // Names are shown in the third person view, or in every view when the chat is
                    // flagged as a group.
                    boolean showSender = ("".equals(per) || showAllMessages);
                    String datetimeStamp = msg.timestamp;
                    // The date is the text before the first comma. For example, "12/03/21, 10:15
                    // pm" gives "12/03/21" and the header "12 March 2021".
                    if (datetimeStamp.contains(",")) {
                        String date = datetimeStamp.split(",", 2)[0].trim();
                        if (!lastDate.equals(date)) {
                            String dateText = formatDate(date);
                            // An unparseable date adds no header and leaves lastDate unchanged, so
                            // the next record with that date tries again.
                            if (dateText != null) {
                                lastDate = date;
                                // After a header, the next message shows its sender's name again.
                                lastSender = "";
                                messageAdapter.add(new ChatMessage("M", dateText, msg.timestamp, msg.sender, showSender));
                            }
                        }
                    }
                    if("This message was deleted".equals(msg.message)){
                        // A deleted-message placeholder breaks a run, so the following message
                        // shows its sender again.
                        lastSender = "";
                    }
                    if(showSender){
                        // A second message in a row from one sender hides the name; a new sender
                        // becomes the one to compare against.
                        if(lastSender.equals(msg.sender)){
                            showSender = false;
                        }
                        else{
                            lastSender = msg.sender;
                        }
                    }
                    messageAdapter.add(new ChatMessage(sideCode, message, msg.timestamp, msg.sender, showSender));
                    chatListView.setAdapter(messageAdapter);
                }
            }
            else{
                // Shown when the chat has no records, including when the database read failed in
                // onCreate.
                Toast.makeText(this, "Chat history not available", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e) {
            int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"), errorReporter);
        }
    }

    /**
     * Turns "dd/MM/yy" into "dd MMMM yyyy" in English and returns null after logging if parsing
     * fails. The parser is lenient, so "32/01/21" rolls over to "01 February 2021", and the
     * two-digit year is placed within SimpleDateFormat's century window around the current date.
     */
    public final String formatDate(String date) {
        try {
            Date fromDate = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).parse(date);
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
            return format.format(fromDate);
        } catch (ParseException pe) {
            int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
            errorReporter.log(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"+pe.toString());
        } catch (Exception e) {
            int lineNum = Thread.currentThread().getStackTrace()[2].getLineNumber();
            errorReporter.log(this.getClass().getSimpleName() + ":: Line no."+lineNum+"::"+e.toString());
        }
        return null;
    }

}
