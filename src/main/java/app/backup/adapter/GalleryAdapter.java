/*
 * Fills a grid of a chat's media files and opens the slideshow on tap. onBindViewHolder picks a
 * rendering from the item's type string: Glide loads images and stickers from their file path,
 * videos and gifs get a thumbnail from GalleryHelper, and audio, voice notes and everything else
 * get a fixed icon. GalleryTouchListener is attached to the RecyclerView separately. It reads the
 * items and chat name back from whatever adapter the view holds, so it only works over a
 * GalleryAdapter.
 */
package app.backup.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavoza.cbbackup.R;
import com.quavoza.cbbackup.activity.SlideshowActivity;

import java.io.File;
import java.util.ArrayList;

import app.chat.GalleryHelper;
import model.GalleryItem;

/**
 * The grid of a chat's media: images and stickers as pictures, videos and gifs by their
 * thumbnail, other files by a type icon.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    public Context context;
    public ArrayList<GalleryItem> items;
    public String chatName;

    public GalleryAdapter(Context context, ArrayList<GalleryItem> items, String chatName) {
        this.context = context;
        this.items = items;
        this.chatName = chatName;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GalleryItem item = items.get(position);
        if ("Images".equals(item.type) || "Stickers".equals(item.type)) {
            // Glide shows the launcher icon until the file loads, first loads a half-size version,
            // and caches both original and resized data on disk.
            Glide.with(context)
                    .load(new File(item.path))
                    .placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .thumbnail(0.5f)
                    .into(holder.thumbnail);
        } else if ("Video".equals(item.type) || "Animated Gifs".equals(item.type)) {
            holder.thumbnail.setImageBitmap(GalleryHelper.videoThumbnail(item.path));
        } else if ("Audio".equals(item.type) || "Voice Notes".equals(item.type)) {
            holder.thumbnail.setImageResource(R.drawable.ic_type_audio);
        } else {
            // Any type not matched above, including unknown ones, shows the document icon.
            holder.thumbnail.setImageResource(R.drawable.ic_type_doc);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Handed to GalleryTouchListener by the screen; the touch listener itself opens the tapped
     * item.
     */
    public interface GalleryClickListener {
    }

    /**
     * A tap on a grid cell opens SlideshowActivity over the adapter's items at that position, with
     * the chat name as its title.
     */
    public static class GalleryTouchListener implements RecyclerView.OnItemTouchListener {
        public Context context;
        public GestureDetector gestureDetector;

        public GalleryTouchListener(Context context, final RecyclerView recyclerView, GalleryClickListener clickListener) {
            this.context = context;
            // Only single tap-up returns true, so the detector reports true for a completed tap;
            // downs, scrolls and flings give false.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The && skips the detector for touches outside any cell, so the detector sees only
            // events over a cell.
            if (child != null && gestureDetector.onTouchEvent(e)) {
                GalleryAdapter adapter = (GalleryAdapter) rv.getAdapter();
                Intent intent = new Intent(context, SlideshowActivity.class);
                // ArrayList is Serializable, so this call resolves to the Serializable overload of
                // putExtra; the GalleryItem objects must be serializable too for the intent to be
                // written.
                intent.putExtra("images", adapter.items);
                intent.putExtra("position", rv.getChildAdapterPosition(child));
                intent.putExtra("title", adapter.chatName);
                context.startActivity(intent);
            }
            // Returning false never takes over the gesture, so the grid keeps scrolling and the
            // cell still gets the touch.
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
