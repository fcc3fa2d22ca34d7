/*
 * Pages over a list of drawable resource ids. Each page is a new ImageView, fit-centred so the
 * whole picture shows, added to the container in instantiateItem and removed in destroyItem. The
 * returned view is the page key, which isViewFromObject matches by identity.
 */
package app.backup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * One page per help image of HelpActivity, each shown whole in an ImageView.
 */
public class HelpPagerAdapter extends PagerAdapter {

    public Context context;
    public ArrayList<Integer> imageIds;

    public HelpPagerAdapter(Context context, ArrayList<Integer> imageIds) {
        this.context = context;
        this.imageIds = imageIds;
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Each entry must be a drawable resource id; it is unboxed here, so a null entry throws.
        image.setImageResource(imageIds.get(position));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
