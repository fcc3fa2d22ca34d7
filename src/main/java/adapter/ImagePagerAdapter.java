/*
 * Builds the slideshow's pages from a list of gallery items. instantiateItem makes one zoomable
 * view per position, loads the item into it according to its type, and adds it to the pager's
 * container. destroyItem removes that same view. The view itself is the page's key object, so
 * isViewFromObject compares by identity.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.quavoza.cbbackup.helper.TouchImageView;

import java.io.File;
import java.util.ArrayList;

import app.chat.GalleryHelper;
import model.GalleryItem;

/**
 * One page per gallery item: images and stickers in a TouchImageView, videos and gifs by their
 * thumbnail. Other files get an empty page, which the slideshow skips.
 */
public class ImagePagerAdapter extends PagerAdapter {

    public Context context;
    public ArrayList<GalleryItem> items;

    public ImagePagerAdapter(Context context, ArrayList<GalleryItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(context);
        GalleryItem item = items.get(position);
        // Type names are compared as exact strings. Any other type leaves the view blank, but the
        // view is still added, so the page count always equals items.size().
        if ("Images".equals(item.type) || "Stickers".equals(item.type)) {
            Glide.with(context).load(new File(item.path)).into(imageView);
        } else if ("Video".equals(item.type) || "Animated Gifs".equals(item.type)) {
            imageView.setImageBitmap(GalleryHelper.videoThumbnail(item.path));
        }
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
