/*
 * Builds a support screen that shows the installed version name and wires its views to outside
 * links, a share chooser, a flag dialog and the in-app review flow. Each run of onCreate also
 * stores a true "FromSupport" flag in the "chatBinPref" preferences. The version text, the store
 * icon and the store text all lead to requestReview. That method asks the review API for a review
 * flow and leaves the completed request to ReviewCompleteListener.
 */
package com.quavoza.cbbackup.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import listener.ReviewCompleteListener;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import app.settings.FlagDialogFragment;
import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;

import com.quavoza.cbbackup.R;

public class SupportActivity extends AppCompatActivity {
    private TextView versionText,playStoreText;
    private ImageView playStoreIcon,flagIcon;
    /**
     * Flags value for getPackageInfo; 0 requests no optional package details, only basic fields
     * such as versionName.
     */
    private static final int DEFAULT_VALUE = 0;
    private LinearLayout shareLayout, instaLayout,ytLayout;
    private String instagramUrl = "https://www.instagram.com/example_maker/";
    private String youtubeUrl = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
    private ExceptionLog logger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        logger = new ExceptionLog(this);
        versionText = findViewById(R.id.version);
        instaLayout = findViewById(R.id.instaLink);
        ytLayout = findViewById(R.id.yt_link);
        shareLayout = findViewById(R.id.share);
        playStoreIcon = findViewById(R.id.playstoreicon);
        flagIcon = findViewById(R.id.flag);
        playStoreText = findViewById(R.id.playstoretext);
        logger = new ExceptionLog(this);
        SharedPreferences flagpref = getSharedPreferences("chatBinPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor fromSupport = flagpref.edit();
        fromSupport.putBoolean("FromSupport", true);
        // commit writes synchronously, so the flag is stored before the rest of the screen is set
        // up.
        fromSupport.commit();
        try {
            // A lookup failure is logged and leaves the version text as the layout defined it; the
            // click listeners below are still attached.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), DEFAULT_VALUE);
            versionText.setText("Version : " + pinfo.versionName);
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder tag = new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::");
            ErrorLogger.logException(e, tag, logger);
        }
        // The underline flag is OR-ed in so that the existing paint flags are kept.
        versionText.setPaintFlags(versionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        instaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link view opens its fixed URL through ACTION_VIEW, leaving the choice of
                // app to the system.
                Intent instaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl));
                startActivity(instaIntent);
            }
        });
        ytLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ytIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeUrl));
                startActivity(ytIntent);
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String str = "CB Backup is a smart tool to save your WhatsApp chat securely, no need to keep your chat in WhatsApp or cloud:" + "\nhttps://play.google.com/store/apps/details?id=com.example.cbbackup";
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "CB Backup");
                    intent.putExtra(Intent.EXTRA_TEXT, str);
                    // createChooser makes the system show the app picker on every share instead of
                    // reusing a default handler.
                    startActivity(Intent.createChooser(intent, "How do you want to share CB Backup ?"));
                } catch (Exception e) {
                    int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder tag = new StringBuilder()
                            .append(SupportActivity.this.getClass().getSimpleName()).append(":: Line no.")
                            .append(line).append("::");
                    ErrorLogger.logException(e, tag, logger);
                }
            }
        });
        flagIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final DialogFragment fragment = new FlagDialogFragment();
                    final FragmentManager fm = getSupportFragmentManager();
                    // The tag "Flag Fragment" registers the dialog with the support fragment
                    // manager, so it can be looked up again by that tag.
                    fragment.show(fm, "Flag Fragment");
                } catch (Exception e) {
                    int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                    StringBuilder tag = new StringBuilder()
                            .append(SupportActivity.this.getClass().getSimpleName()).append(":: Line no.")
                            .append(line).append("::");
                    ErrorLogger.logException(e, tag, logger);
                }
            }
        });
        // Three separate views share this action, and each of them calls requestReview.
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReview();
            }
        });
        playStoreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReview();
            }
        });
        playStoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReview();
            }
        });
    }

    public void requestReview(){
        try {
            // Falls back to the activity when no application context is returned;
            // ReviewManagerFactory.create accepts either.
            Context context = getApplicationContext();
            if (context == null)
                context = this;

            ReviewManager reviewManager = ReviewManagerFactory.create(context);
            // The request is asynchronous. The listener receives this activity and the same
            // manager, the two things ReviewManager.launchReviewFlow takes to show the flow once
            // the request completes.
            reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(this, reviewManager));

        } catch (Exception e) {
            // Only exceptions thrown while creating the manager or starting the request reach this
            // catch; a failed request is reported through its task to the listener instead.
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            StringBuilder tag = new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::");
            ErrorLogger.logException(e, tag, logger);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
