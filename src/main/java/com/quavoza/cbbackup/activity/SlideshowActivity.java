/*
 * Shows a list of gallery items passed in the intent as a swipeable pager, labelling each page
 * with its position and file name and skipping items whose category is not a media type. onCreate
 * loads the list and start position, attaches the adapter and listener, and jumps to the start
 * page. Every selection then goes through showPage, which may move the pager again and so re-enter
 * itself through the listener.
 */
package com.quavoza.cbbackup.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import adapter.ImagePagerAdapter;
import model.GalleryItem;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;

import com.quavoza.cbbackup.R;

import java.util.ArrayList;

public class SlideshowActivity extends AppCompatActivity {
    private static final int INITIAL_PAGE = 0;
    private ViewPager viewPager;
    private int startPosition;
    /**
     * Last page shown; it is -1 before the first, so a non-media first page counts as moving
     * forward.
     */
    private int lastPosition = -1;
    private TextView countLabel;
    private ExceptionLog logger;
    private ArrayList<GalleryItem> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow);

        startPosition = INITIAL_PAGE;
        viewPager = findViewById(R.id.viewpager);
        countLabel = findViewById(R.id.lbl_count);
        logger = new ExceptionLog(this);

        try {
            if (getIntent().getExtras() != null) {
                startPosition = getIntent().getIntExtra("position", INITIAL_PAGE);
                // The extras are read only when the intent carries a bundle; without one, images
                // stays null and no adapter is set.
                images = (ArrayList<GalleryItem>) getIntent().getSerializableExtra("images");
                getIntent().getExtras().getString("title");
                ImagePagerAdapter adapter = new ImagePagerAdapter(this, images);
                viewPager.setAdapter(adapter);
                viewPager.addOnPageChangeListener(pageChangeListener);
                viewPager.setCurrentItem(startPosition, false);
                // setCurrentItem to page 0 dispatches no onPageSelected because the pager is
                // already there, so that page is shown directly; other start pages arrive through
                // the listener.
                if (startPosition == INITIAL_PAGE) showPage(startPosition);
            }
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder tag = new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::");
            ErrorLogger.logException(e, tag, logger);
        }
    }

    // page change listener
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            showPage(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private void showPage(int position) {
        try {
            // Positions are zero-based, so position 2 of ten items reads "3 of 10".
            countLabel.setText((position + 1) + " of " + images.size());
            // Keeps the text after the last slash; a path with no slash gives -1 + 1 = 0 and so
            // the whole path.
            String fname = images.get(position).path
                    .substring(images.get(position).path.lastIndexOf("/") + 1);

            getSupportActionBar().setTitle(fname);
            String category = images.get(position).type;
            if ("Images".equals(category) || "Stickers".equals(category)
                    || "Video".equals(category) || "Animated Gifs".equals(category)) {
                lastPosition = position;
            } else {
                // Non-media items are skipped by moving on in the direction of travel
                int pos = lastPosition;
                lastPosition = position;
                // The direction comes from the previous page. With five items, reaching non-media
                // page 2 from 1 moves on to 3, and reaching it from 3 moves on to 1. The ends turn
                // back, so page 0 goes to 1, and page 4 reached going forward goes to 3.
                if (pos > position)
                    viewPager.setCurrentItem((position != 0) ? position - 1 : position + 1);
                else
                    viewPager.setCurrentItem((position == images.size() - 1) ? position - 1 : position + 1);
            }
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder tag = new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::");
            ErrorLogger.logException(e, tag, logger);
        }
    }
}
