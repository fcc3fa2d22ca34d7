/*
 * Robolectric tests of YoutubeActivity against a local HTTP server: /videos answers with a canned
 * video record and /missing answers with a 404. Each test points the activity's apiBaseUrl at one
 * of them before setup, waits for the main or error view, and then checks the request query, the
 * formatted counts and description, the tag-bound toasts, preview playback, sharing and
 * formatCount's negative cases.
 */
package com.quavoza.cbbackup;

import android.content.Intent;
import android.view.View;

import com.google.android.youtube.player.YouTubePlayerView;
import com.quavoza.cbbackup.activity.YoutubeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static app.gif.GifDrawableTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {
    private static final String STREAM = "https://youtu.be/abc123XYZ";
    /**
     * 199 "a", a space, then 60 "b": 260 characters, so a 200-character cut ends right after the
     * space.
     */
    private static final String DESCRIPTION = repeat('a', 199) + " " + repeat('b', 60);
    private HttpServer server;
    /**
     * Written on the server's handler thread and read on the test thread, hence volatile.
     */
    private volatile String query;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back through
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/videos", ex -> {
            query = ex.getRequestURI().getQuery();
            // The counts arrive as JSON strings. 1234, 15000 and 1000000 exercise the
            // decimal-thousand, whole-thousand and million forms.
            byte[] body = ("{\"items\":[{\"snippet\":{\"title\":\"Cats at play\",\"description\":\"" + DESCRIPTION
                    + "\"},\"statistics\":{\"viewCount\":\"1234\",\"likeCount\":\"56\","
                    + "\"dislikeCount\":\"15000\",\"commentCount\":\"1000000\"}}]}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/missing", ex -> {
            // A length of -1 means the response has no body.
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private YoutubeActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class)
                .putExtra("stream", STREAM).putExtra("name", "Ann");
        ActivityController<YoutubeActivity> controller = Robolectric.buildActivity(YoutubeActivity.class, intent);
        // Set on the built but not yet created activity, so its first request already uses this
        // URL. It ends in "?id=", after which the video id and the other parameters follow.
        controller.get().apiBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + path + "?id=";
        return controller.setup().get();
    }

    private YoutubeActivity loaded() throws InterruptedException {
        YoutubeActivity activity = start("/videos");
        // The main layout becoming visible marks a parsed response.
        await(Duration.ZERO, () -> activity.mainLayout.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsTheDetailsFromTheDataApiAndToastsTheCounts() throws Exception {
        YoutubeActivity activity = loaded();
        // The id is the path of the youtu.be link, followed by the key from resources.
        assertTrue(query, query.startsWith("id=abc123XYZ&key=" + activity.getString(R.string.youtube_key)));
        assertTrue(query, query.endsWith("&part=snippet,contentDetails,statistics,status"));
        assertEquals("Video shared with Ann", activity.headerTitle.getText().toString());
        assertEquals(View.GONE, activity.spinnerLayout.getVisibility());
        assertEquals("Cats at play", activity.videoTitleView.getText().toString());
        // 1234 shows as "1.2 k", 15000 as "15 k" and 1000000 as "1 M", while 56 stays as is.
        assertEquals("1.2 k", activity.viewsView.getText().toString());
        assertEquals("56", activity.likesView.getText().toString());
        assertEquals("15 k", activity.dislikesView.getText().toString());
        assertEquals("1 M", activity.commentsView.getText().toString());
        // Cut to 200 characters, the trailing space trimmed, then "..."
        assertEquals(repeat('a', 199) + "...", activity.descriptionView.getText().toString());

        String[][] toasts = {{"like", "Total likes : 56"}, {"dislike", "Total dislikes : 15 k"},
                {"view", "Total views : 1.2 k"}, {"comment", "Total comment : 1 M"}};
        View root = activity.findViewById(android.R.id.content);
        for (String[] toast : toasts) {
            // Each count view carries a tag, and clicking it toasts the same formatted count.
            assertTrue(root.findViewWithTag(toast[0]).performClick());
            assertEquals(toast[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void previewTapLoadsTheVideoAndShareSendsTitleAndLink() throws Exception {
        YoutubeActivity activity = loaded();
        activity.previewLayout.performClick();
        assertEquals(View.GONE, activity.previewLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        // The preview gives way to the player, which is given the id taken from the link.
        assertEquals("abc123XYZ", ((YouTubePlayerView) activity.findViewById(R.id.youtube_view)).player.videoId);

        activity.shareLayout.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is the title, "...", a newline and the original link.
        assertEquals("Cats at play...\n" + STREAM, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void failedRequestShowsTheErrorView() throws Exception {
        YoutubeActivity activity = start("/missing");
        await(Duration.ZERO, () -> activity.errorView.getVisibility() == View.VISIBLE);
        // On a 404 the spinner hides and the details stay hidden.
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(View.GONE, activity.mainLayout.getVisibility());
    }

    /** The shown counts cover the positive branches; these are the two negative ones. */
    @Test
    public void formatCountKeepsTheSignOfNegativeCounts() {
        assertEquals("-1.2 k", YoutubeActivity.formatCount(-1234));
        // Long.MIN_VALUE has no positive long counterpart, so this checks that the sign survives
        // at that edge: about -9.2 × 10^18, shown in the E unit.
        assertEquals("-9.2 E", YoutubeActivity.formatCount(Long.MIN_VALUE));
    }

    private static String repeat(char c, int n) {
        // String.repeat needs Java 11 or later.
        return String.valueOf(c).repeat(n);
    }
}
