/*
 * Runs a paged help walkthrough: a ViewPager over 14 drawables, with an "n of 14" counter and a
 * hint text for each page. onCreate fills imageIds and helpTexts in matching order, attaches
 * HelpPagerAdapter and the page listener, then shows page 0. Each later page selection goes
 * through showPage, which sets both labels from the same index, so the two lists must stay paired.
 */
package com.quavoza.cbbackup.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.quavoza.cbbackup.R;

import java.util.ArrayList;

import app.backup.adapter.HelpPagerAdapter;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;

/**
 * Following class displays entire help screen
 */
public class HelpActivity extends AppCompatActivity {

    //images array
    public ArrayList<Integer> imageIds = new ArrayList<>();
    /**
     * Entry i is the hint shown under image i, so this list must keep the same length and order as
     * imageIds. A missing text makes showPage throw for that page.
     */
    public ArrayList<String> helpTexts = new ArrayList<>();
    public ViewPager pager;
    public TextView countLabel;
    public TextView hintLabel;
    public ExceptionLog logger;
    private static final int START_PAGE = 0;

    /**
     * Only onPageSelected acts. The two scroll callbacks exist because the interface requires them
     * and are left empty.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swipes land here, so the counter and hint follow the page the user moved to.
            showPage(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        pager = findViewById(R.id.viewpager);
        countLabel = findViewById(R.id.lbl_count);
        hintLabel = findViewById(R.id.hint);
        logger = new ExceptionLog(this);
        // The order of adds is the page order; the adapter receives this list, and its size is the
        // total shown in the counter.
        imageIds.add(R.drawable.z_help1);
        imageIds.add(R.drawable.z_help2);
        imageIds.add(R.drawable.z_help2_1);
        imageIds.add(R.drawable.z_help2_2);
        imageIds.add(R.drawable.z_help3);
        imageIds.add(R.drawable.z_help4);
        imageIds.add(R.drawable.z_help5);
        imageIds.add(R.drawable.z_help6);
        imageIds.add(R.drawable.z_help7);
        imageIds.add(R.drawable.z_help8);
        imageIds.add(R.drawable.z_help9);
        imageIds.add(R.drawable.z_help10);
        imageIds.add(R.drawable.z_help11);
        imageIds.add(R.drawable.z_help12);
        // Hint texts in the same order as the images, 14 of each.
        helpTexts.add("Go to the chat you want to save, and click on more");
        helpTexts.add("Click on Export chat");
        helpTexts.add("*Recommended* Include media if you want to save media");
        helpTexts.add("Choose \"Without media\" if you want to save only chat");
        helpTexts.add("Choose CB Backup");
        helpTexts.add("Check if contact type is group or not");
        helpTexts.add("CLick on photo to see profile dialog");
        // The two literals are concatenated into one hint, not two entries, which keeps the text
        // count equal to the image count.
        helpTexts.add("You can call and go to WhatsApp directly, " +
                "Click on edit profile");
        helpTexts.add("Click on Image to change");
        helpTexts.add("Change Contact type and contact number" +
                " for call and WhatsApp");
        helpTexts.add("Click on Contact name to see the chat record");
        helpTexts.add("Read your chat");
        helpTexts.add("Change perspective");
        helpTexts.add("Export the chat and keep it safe," +
                " import it back when needed");
        try {
            // pager adapter for the help images
            HelpPagerAdapter adapter = new HelpPagerAdapter(HelpActivity.this, imageIds);
            pager.setAdapter(adapter);
            //show image with count
            pager.addOnPageChangeListener(pageChangeListener);
            // false jumps to the page without the smooth-scroll animation.
            pager.setCurrentItem(START_PAGE, false);
            // Called directly so that the labels are filled for the first page before any swipe
            // happens.
            showPage(START_PAGE);
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
    }

    /**
     * position is a zero-based page index. The label is one-based, so with 14 images page 0 reads
     * "1 of 14" and page 13 reads "14 of 14".
     */
    public final void showPage(int position) {
        try {
            countLabel.setText((position + 1) + " of " + imageIds.size());
            // An index past the end of helpTexts throws here, after the counter is already
            // updated, so the catch leaves a new count beside the old hint.
            hintLabel.setText(helpTexts.get(position));
            // Keeps the pager in step when showPage is called from code rather than from a swipe.
            pager.setCurrentItem(position);
        } catch (Exception e) {
            int lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.").append(lineNumber).append("::"), logger);
        }
    }
}
