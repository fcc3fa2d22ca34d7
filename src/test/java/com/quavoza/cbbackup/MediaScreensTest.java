/*
 * Robolectric tests for the media gallery grid, the slideshow pager and the zoomable image view.
 * The gallery tests write media files through ReadChatTest.media, start GalleryActivity with a
 * "title" extra, and then check the ordering, the title, tap-to-open and removal through
 * refreshGallery followed by ScreensTest.idle. The slideshow tests pass a fixed three-item list
 * and read back the counter label and the action bar title. The TouchImageView test reads scale
 * and translation straight from the view's matrix and drives pinches through the shadow scale
 * detector's listener.
 */
package com.quavoza.cbbackup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavoza.cbbackup.activity.GalleryActivity;
import com.quavoza.cbbackup.activity.SlideshowActivity;
import com.quavoza.cbbackup.helper.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScaleGestureDetector;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.GalleryItem;

import static com.quavoza.cbbackup.ReadChatTest.media;
import static com.quavoza.cbbackup.ScreensTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {

    /**
     * Only path and type are set; every other GalleryItem field keeps its default.
     */
    private static GalleryItem item(String path, String type) {
        GalleryItem item = new GalleryItem();
        item.path = path;
        item.type = type;
        return item;
    }

    @Test
    public void galleryNewestFirstAndTapOpensSlideshow() throws Exception {
        // The two files get distinct modification times, so the ordering is fixed: the 2000000 ms
        // file must come before the 1000000 ms one.
        media("WhatsApp%20Video/old.mp4").setLastModified(1000000L);
        File newest = media("WhatsApp%20Documents/new.pdf");
        newest.setLastModified(2000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("title", "Friends");
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        assertEquals("Media shared with Friends", activity.getSupportActionBar().getTitle().toString());
        assertEquals(newest.getAbsolutePath(), activity.items.get(0).path);
        assertEquals("Video", activity.items.get(1).type);
        RecyclerView grid = activity.recyclerView;
        // Child 1 is the second cell, the older video. The tap lands 5 px inside its top-left
        // corner.
        View cell = grid.getChildAt(1);
        float x = cell.getLeft() + 5, y = cell.getTop() + 5;
        // A DOWN and an UP at the same point, 10 ms apart, are delivered to the grid as one tap on
        // that cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SlideshowActivity.class.getName(), started.getComponent().getClassName());
        // Expected: position 1 (the tapped cell), the title passed through, and a list of 2. The
        // whole gallery list is handed to the slideshow, not just the tapped item.
        assertEquals("1 Friends 2", started.getIntExtra("position", -1) + " " + started.getStringExtra("title")
                + " " + ((List<?>) started.getSerializableExtra("images")).size());

        // removing items: a tap still opens one slideshow, and the last removal empties the grid
        activity.refreshGallery(0);
        // Lets the removal's queued work run before the grid is touched again.
        idle();
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5, 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(SlideshowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Nothing else is queued, so the single tap started exactly one slideshow.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.refreshGallery(0);
        idle();
        // The second removal at index 0 takes out the last of the two items.
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void galleryOfAnEmptyChatOrWithoutExtras() {
        // A title that has no media gets a toast naming it and the screen stays open. With no
        // extras at all the screen toasts and finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("title", "Nobody");
        Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        assertEquals("Nobody directory is empty", ShadowToast.getTextOfLatestToast());
        GalleryActivity bare = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals("Nothing to see here", ShadowToast.getTextOfLatestToast());
        assertTrue(bare.isFinishing());
    }

    /**
     * The list runs image, document, video, so index 1 is the only non-media entry.
     */
    private static SlideshowActivity slideshow(int position) {
        ArrayList<GalleryItem> items = new ArrayList<>();
        items.add(item("/m/a.jpg", "Images"));
        items.add(item("/m/b.pdf", "Documents"));
        items.add(item("/m/c.mp4", "Video"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlideshowActivity.class)
                .putExtra("images", items).putExtra("position", position).putExtra("title", "Friends");
        return Robolectric.buildActivity(SlideshowActivity.class, intent).setup().get();
    }

    /**
     * Joins the counter label with the action bar title, for example "1 of 3 a.jpg".
     */
    private static String shown(SlideshowActivity activity) {
        return ((TextView) activity.findViewById(R.id.lbl_count)).getText() + " " + activity.getSupportActionBar().getTitle();
    }

    @Test
    public void slideshowCountsAndSkipsNonMediaInTravelDirection() {
        SlideshowActivity activity = slideshow(0);
        assertEquals("1 of 3 a.jpg", shown(activity));
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Asking for index 1 (the PDF) while moving forward from 0 lands on 2. The skip follows
        // the direction of travel.
        pager.setCurrentItem(1);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 of 3 c.mp4", shown(activity));
        // Asking for 1 from index 2 is a backward move, so the skip lands on 0.
        pager.setCurrentItem(1);
        assertEquals("1 of 3 a.jpg", shown(activity));
        // Opening directly at the PDF also skips forward, to the video.
        assertEquals("3 of 3 c.mp4", shown(slideshow(1)));
    }

    @Test
    public void touchImageViewFitsZoomsWithinBoundsAndPans() {
        TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
        // A 100x50 bitmap in a 200x200 view fits at scale min(200/100, 200/50) = 2. That gives
        // 200x100, centred vertically with a y offset of (200-100)/2 = 50 and an x offset of 0.
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertArrayEquals(new float[]{2, 0, 50}, values(view), 0.01f);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        view.dispatchTouchEvent(down);
        ShadowScaleGestureDetector pinch = shadowOf(view.scaleDetector);
        // The DOWN event is passed unchanged to the scale detector.
        assertSame(down, pinch.getOnTouchEventMotionEvent());
        pinch.setScaleFactor(2f);
        // A pinch factor of 2 doubles the fit scale to 4, so the image becomes 400x200. Its height
        // now fills the view exactly, so y is pinned to 0, and the 200 px width overflow leaves x
        // at -100.
        pinch.getListener().onScale(view.scaleDetector);
        assertArrayEquals(new float[]{4, -100, 0}, values(view), 0.01f);
        // Moving 30 px right shifts x from -100 to -70. The 30 px vertical move is ignored because
        // the height fits exactly.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 130, 130, 0));
        assertArrayEquals(new float[]{4, -70, 0}, values(view), 0.01f);
        // A further 200 px drag would put x at +130. It is clamped to 0, so the image's left edge
        // cannot move inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, 330, 130, 0));
        assertArrayEquals(new float[]{4, 0, 0}, values(view), 0.01f);
        // A factor of 10 would take the zoom relative to the fit to 20. saveScale stops at 3.
        pinch.setScaleFactor(10f);
        pinch.getListener().onScale(view.scaleDetector);
        assertEquals(3f, view.saveScale, 0.01f);
    }

    /**
     * Reads scale X, translation X and translation Y out of the 3x3 matrix.
     */
    private static float[] values(TouchImageView view) {
        float[] m = new float[9];
        view.matrix.getValues(m);
        return new float[]{m[Matrix.MSCALE_X], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]};
    }
}
