/*
 * Shows a preview page for a single video. onCreate takes the video id from the last path segment
 * of the "stream" extra, and loadVideoDetails fetches the title, statistics and description from
 * the YouTube Data API with Volley, filling the views through formatCount. Tapping the preview
 * replaces it with a player view, and that view's initialization callback starts the video from
 * the beginning. A scroll listener switches the header between the shared-by line and a shortened
 * title as the title crosses scrollThreshold. The error view appears on a Volley error and also
 * five seconds after onCreate.
 */
package com.quavoza.cbbackup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.listener.ErrorLogger;
import logging.ExceptionLog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.quavoza.cbbackup.R;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class YoutubeActivity extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    public String videoId, apiKey;
    public TextView videoTitleView, viewsView, headerTitle, likesView,
            dislikesView, commentsView, descriptionView, errorView;
    public LinearLayout shareLayout, spinnerLayout, mainLayout;
    public YouTubePlayerView playerView;
    public ImageView thumbnailView;
    public FrameLayout previewLayout;
    public ExceptionLog errorLogger;
    public ProgressBar progressBar;
    public ScrollView scrollView;

    /**
     * The keys are powers of 1000 mapped to unit suffixes and are filled in the static block.
     * floorEntry picks the largest key that does not exceed a value, so 1,500,000 maps to " M".
     */
    public static final NavigableMap<Long, String> UNIT_SUFFIXES = new TreeMap<>();


    /**
     * The request URL is built as base + videoId + "&key=" + apiKey + partParams. The part list
     * asks for snippet and statistics, which onResponse reads.
     */
    public String apiBaseUrl = "https://www.googleapis.com/youtube/v3/videos?id=";
    public String partParams = "&part=snippet,contentDetails,statistics,status";
    /**
     * Together with headerCollapsed, this lets the header text change only once each time the
     * title crosses the threshold, not on every scroll event.
     */
    public boolean titleInPlace = true;
    public boolean headerCollapsed = false;
    /**
     * Set in onCreate to two fifths of the screen height in pixels. It is compared with the
     * title's window y coordinate.
     */
    public int scrollThreshold = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        playerView = findViewById(R.id.youtube_view);
        apiKey = getResources().getString(R.string.youtube_key);
        headerTitle = findViewById(R.id.title);
        videoTitleView = findViewById(R.id.youtube_title);
        viewsView = findViewById(R.id.youtube_views);
        likesView = findViewById(R.id.youtube_likes);
        dislikesView = findViewById(R.id.youtube_dislikes);
        shareLayout = findViewById(R.id.youtube_share);
        descriptionView = findViewById(R.id.youtube_desription);
        commentsView = findViewById(R.id.youtube_comments);
        thumbnailView = findViewById(R.id.youtube_thumnail);
        previewLayout = findViewById(R.id.youtube_preview);
        mainLayout = findViewById(R.id.yt_main_layout);
        spinnerLayout = findViewById(R.id.yt_spinner_layout);
        errorView = findViewById(R.id.yt_error);
        progressBar = findViewById(R.id.yt_progress);
        scrollView = findViewById(R.id.yt_scroll);
        errorLogger = new ExceptionLog(this);

        try {
            Bundle extras = getIntent().getExtras();
            // Runs whether or not the request has finished. After 5000 ms it shows errorView and
            // hides the progress bar, even after a successful load.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    errorView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            }, 5000);

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;

            // Integer arithmetic multiplies before dividing, so a 1920-pixel screen gives 3840 / 5
            // = 768.
            scrollThreshold = height * 2 / 5;

            if (extras != null) {
                final String stream = getIntent().getExtras().getString("stream");
                videoId = stream.substring(stream.lastIndexOf("/") + 1);
                final String sharedName = getIntent().getExtras().getString("name");

                if (sharedName != null)
                    headerTitle.setText("Video shared with " + sharedName);
                // The request runs asynchronously, and Volley delivers its result on the main
                // thread, so the listeners below are in place long before any response can change
                // the views.
                loadVideoDetails();
                previewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        previewLayout.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                        // The player is initialized only on the first tap. Success calls back into
                        // onInitializationSuccess, which loads videoId.
                        playerView.initialize(apiKey, YoutubeActivity.this);
                    }
                });
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Shared by CB Gallery");
                        String videoTitle = videoTitleView.getText().toString();
                        // The title is cut to at most 50 characters and "..." is always appended,
                        // then a newline and the stream link. A 12-character title keeps all 12
                        // characters followed by "...".
                        String shareBody = videoTitle.substring(0, Math.min(50, videoTitle.length())) + "..." + "\n" + stream;

                        if (shareBody != null) {
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        }

                        startActivity(Intent.createChooser(sendIntent, "How do you want to share chat bin?"));
                    }
                });

                // Swap the header text between the shared-by line and the video title while scrolling
                scrollView.post(new Runnable() {
                    public void run() {
                        // The listener is attached to the tree observer once the scroll view has
                        // been laid out, and it runs on every scroll change in the window.
                        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                            public void onScrollChanged() {
                                int[] textLocation = new int[2];
                                videoTitleView.getLocationInWindow(textLocation);
                                // The title's y position in the window drops below the threshold
                                // as it scrolls up. The first such event shows at most 30
                                // characters plus "...", and scrolling back down restores the
                                // shared-by line once.
                                if (textLocation[1] < scrollThreshold) {
                                    headerCollapsed = true;
                                    if (titleInPlace) {
                                        String videoTitle = videoTitleView.getText().toString();
                                        headerTitle.setText(videoTitle.substring(0, Math.min(30, videoTitle.length())) + "...");
                                        titleInPlace = false;
                                    }
                                } else {
                                    // is in place
                                    titleInPlace = true;
                                    if (headerCollapsed) {
                                        headerTitle.setText("Video shared with " + sharedName);
                                        headerCollapsed = false;
                                    }
                                }
                            }
                        });
                    }
                });
            }

        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::"), errorLogger);
        }
    }



    /**
     * Each call creates its own request queue and issues a single GET. Only the first item of the
     * response is used, and the main layout is revealed, with the spinner hidden, only after every
     * field has been parsed.
     */
    public void loadVideoDetails() {
        try {
            RequestQueue httpQueue = Volley.newRequestQueue(this);

            String url = apiBaseUrl + videoId + "&key=" + apiKey + partParams;
            StringRequest request = new StringRequest(Request.Method.GET,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject json = new JSONObject(response);
                                // An empty "items" array throws here. The catch below then logs
                                // it, and the main layout stays hidden until the five-second task
                                // shows the error view.
                                JSONObject item = json.getJSONArray("items").getJSONObject(0);
                                JSONObject snippet = item.getJSONObject("snippet");
                                JSONObject statistics = item.getJSONObject("statistics");
                                String video_title = snippet.getString("title");
                                videoTitleView.setText(video_title);

                                String views = statistics.getString("viewCount");
                                long viewCount = Long.parseLong(views);
                                viewsView.setText(formatCount(viewCount));
                                // The counts arrive as strings and are parsed to long. A missing
                                // key or non-numeric value throws, which skips the remaining
                                // fields and the layout switch.
                                likesView.setText(formatCount(Long.parseLong(statistics.getString("likeCount"))));
                                dislikesView.setText(formatCount(Long.parseLong(statistics.getString("dislikeCount"))));
                                commentsView.setText(formatCount(Long.parseLong(statistics.getString("commentCount"))));
                                String description = snippet.getString("description");
                                // A description longer than 200 characters is cut to 200, trimmed
                                // of trailing spaces, and given "..." at the end.
                                if (description.length() > 200)
                                    description = description.substring(0, 200).trim() + "...";
                                descriptionView.setText(description);
                                mainLayout.setVisibility(View.VISIBLE);
                                spinnerLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
                                ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName())
                                        .append(":: Line no.").append(line).append("::"), errorLogger);

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            errorView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            // Add the request to the RequestQueue.
            httpQueue.add(request);
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::"), errorLogger);

        }

    }

    /**
     * Formats a count with a unit suffix. Long.MIN_VALUE cannot be negated, so it is shifted up by
     * one first, and negative values get a "-" prefix. Values under 1000 are printed as they are.
     * For larger values, truncated holds the value in tenths of its unit, and one decimal is kept
     * only when the result is under 10 units and that tenth is not zero. For example, 1500 gives
     * 15, so "1.5 k"; 2000 gives 20, so "2 k"; and 12345 gives 123, so "12 k".
     */
    public static String formatCount(long value) {
        if (value == Long.MIN_VALUE) return formatCount(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + formatCount(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = UNIT_SUFFIXES.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // The int side is widened to double, so 2.0 equals 2 and no decimal is shown.
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? ((truncated / 10d) + suffix) : ((truncated / 10) + suffix);
    }


    static {
        // The keys run from 10^3 to 10^18, and 10^18 is the largest power of 1000 below
        // Long.MAX_VALUE, so floorEntry always finds a key for values of 1000 and up.
        UNIT_SUFFIXES.put(1_000L, " k");
        UNIT_SUFFIXES.put(1_000_000L, " M");
        UNIT_SUFFIXES.put(1_000_000_000L, " G");
        UNIT_SUFFIXES.put(1_000_000_000_000L, " T");
        UNIT_SUFFIXES.put(1_000_000_000_000_000L, " P");
        UNIT_SUFFIXES.put(1_000_000_000_000_000_000L, " E");
    }

    public void toastYT(View v) {
        try {
            // The message is chosen by the view's tag. A tag other than the four handled ones
            // returns without a toast, and a view with no tag throws, which the catch below logs.
            String tag = v.getTag().toString();

            String msg = null;
            if ("like".equals(tag)) {
                msg = "Total likes : " + likesView.getText().toString();
            } else if ("dislike".equals(tag)) {
                msg = "Total dislikes : " + dislikesView.getText().toString();
            } else if ("view".equals(tag)) {
                msg = "Total views : " + viewsView.getText().toString();
            } else if ("comment".equals(tag)) {
                msg = "Total comment : " + commentsView.getText().toString();
            } else
                return;

            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            int line = Thread.currentThread().getStackTrace()[2].getLineNumber();
            ErrorLogger.logException(e, new StringBuilder().append(getClass().getSimpleName()).append(":: Line no.")
                    .append(line).append("::"), errorLogger);

        }
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // loadVideo starts playback from 0 milliseconds, using the id taken from the stream extra.
        player.loadVideo(videoId, 0);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

    }
}
