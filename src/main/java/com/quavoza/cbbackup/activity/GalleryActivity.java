/*
 * Shows the media files of one chat, named by the "title" extra, in a two-column grid. onCreate
 * sets up the RecyclerView, reads the chat name and calls refreshGallery(-1) to load the sorted
 * media list from GalleryHelper. Later calls with an index drop one item and rebuild the adapter.
 * items, chatName and touchListener are shared between these calls, so a call with -1 must come
 * before any call with an index.
 */
package com.quavoza.cbbackup.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavoza.cbbackup.R;

import java.util.ArrayList;

import app.backup.adapter.GalleryAdapter;
import app.chat.GalleryHelper;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;
import model.GalleryItem;

/**
 * Displays the media shared with a chat in a grid
 */

public class GalleryActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    public ArrayList<GalleryItem> items;
    public String chatName;
    public ExceptionLog errorLogger;
    public Context context;
    /** The grid's one touch listener; it opens the tapped item of whichever adapter is set. */
    public GalleryAdapter.GalleryTouchListener touchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.imageGallery);
        recyclerView.setHasFixedSize(true);
        // The span count of 2 puts two tiles on each row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Kept so that refreshGallery and the adapters and listeners it builds all use this
        // activity as their context.
        context = GalleryActivity.this;
        errorLogger = new ExceptionLog(this);

        try {
            if (this.getIntent().getExtras() != null) {
                // The assignment both stores chatName for refreshGallery and tests it. Extras
                // without a "title" leave the screen empty, with no toast and no finish.
                if ((chatName = getIntent().getExtras().getString("title")) != null) {
                    getSupportActionBar().setTitle("Media shared with " + chatName);
                    refreshGallery(-1);
                }
            } else {
                Toast.makeText(this, "Nothing to see here", Toast.LENGTH_LONG).show();
                this.finish();
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(this.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), errorLogger);
        }
    }

    /**
     * Pass -1 to reload the whole list for chatName. Any other value removes that index from the
     * current list. Either way a new adapter is built over the result, unless it is empty.
     */
    public final void refreshGallery(int position) {

        try {
            // Any other position is used as an index: remove(int) drops by index, so an
            // out-of-range index, or a list never loaded, throws and is only logged by the catch
            // below.
            if (position == -1) {
                items = GalleryHelper.listSortedMedia(chatName);
            } else items.remove(position);

            // A null list from listSortedMedia and an empty one both take the empty branch.
            if (items != null && items.size() > 0) {
                // A fresh adapter is built even after a single removal, so the grid redraws from
                // the whole current list.
                GalleryAdapter mAdapter = new GalleryAdapter(context, items, chatName);
                recyclerView.setAdapter(mAdapter);
                // Removing the previous listener before adding the new one keeps a single listener
                // on the grid; without this, each refresh would stack another one.
                recyclerView.removeOnItemTouchListener(touchListener);
                recyclerView.addOnItemTouchListener(touchListener = new GalleryAdapter.GalleryTouchListener(context, recyclerView, new GalleryAdapter.GalleryClickListener() {
                }));
            } else {
                // Clearing the adapter drops tiles left from an earlier non-empty list, for
                // example after the last item is removed.
                recyclerView.setAdapter(null);
                Toast.makeText(context, chatName + " directory is empty", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder builder = new StringBuilder();
            builder.append(context.getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::");
            ErrorLogger.logException(e, builder, errorLogger);
        }
    }
}
