/*
 * Robolectric tests of the app's outer screens: the first-launch hand-off from MainActivity to
 * WelcomeActivity and its storage permission flow, the settings list, the help pager, the FAQ
 * list, the support links with the review flow, and the list of other apps. Activities begun
 * through start() are recorded and closed after each test. The static next() and idle() helpers
 * read the next started intent and run posted main-looper work; ReadChatTest uses them too.
 */
package com.quavoza.cbbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.quavoza.cbbackup.activity.AdminSettingsActivity;
import com.quavoza.cbbackup.activity.FaqActivity;
import com.quavoza.cbbackup.activity.HelpActivity;
import com.quavoza.cbbackup.activity.MainActivity;
import com.quavoza.cbbackup.activity.OurOtherAppActivity;
import com.quavoza.cbbackup.activity.SupportActivity;
import com.quavoza.cbbackup.activity.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.chat.ChatDatabaseHelper;
import listener.ReviewCompleteListener;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Controllers of the activities the test started, closed one by one in closeActivities.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    // MainActivity's night mode change recreates every live AppCompat activity, so none outlives
    // its test.
    @After
    public void closeActivities() {
        for (ActivityController<?> c : started) c.close();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before the controller is
        // recorded.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c;
    }

    static Intent next(Activity a) {
        // Each call takes one intent off the shadow's queue of started activities and returns null
        // when none is left, so repeated calls see successive starts.
        return shadowOf(a).getNextStartedActivity();
    }

    static void idle() {
        // Runs every task posted to the main looper, such as work queued by dialog button clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchGoesThroughWelcomeUntilPermissionAndNext() {
        // With no first-launch flag stored, MainActivity starts the welcome screen and finishes
        // itself.
        MainActivity main = start(MainActivity.class, null).get();
        Intent welcomeIntent = next(main);
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());
        assertTrue(main.isFinishing());

        ActivityController<WelcomeActivity> c = start(WelcomeActivity.class, welcomeIntent);
        WelcomeActivity w = c.get();
        assertEquals(View.VISIBLE, w.storeButton.getVisibility());
        // The store button asks for storage access; the next button stays disabled until access is
        // granted.
        assertFalse(w.nextButton.isEnabled());

        w.storeButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Ok on the dialog requests WRITE_EXTERNAL_STORAGE through the system.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(w).getLastRequestedPermission().requestedPermissions[0]);
        // asked before and no rationale due: the system won't ask again, so Ok leads to the settings
        shadowOf(w).clearNextStartedActivities();
        w.storeButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(w).getAction());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pausing and resuming re-reads the permission, so the store button hides and next becomes
        // enabled.
        c.pause().resume();
        assertEquals(View.GONE, w.storeButton.getVisibility());
        assertTrue(w.nextButton.isEnabled());

        w.storeButton.performClick();
        // The toast uses a custom view, so its text is read from the R.id.ToastText view inside
        // it.
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText);
        assertEquals("Already permitted", toastText.getText().toString());

        w.nextButton.performClick();
        // Next clears IsFirstTimeLaunch in "chatBinPref", starts MainActivity and finishes the
        // welcome screen.
        assertFalse(app.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).getBoolean("IsFirstTimeLaunch", true));
        assertEquals(MainActivity.class.getName(), next(w).getComponent().getClassName());
        assertTrue(w.isFinishing());
    }

    @Test
    public void afterAPlainDenialTheStoreDialogSendsToAppSettings() {
        // A pending rationale means the user refused once; the dialog message then begins with
        // "You have denied".
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        WelcomeActivity w = start(WelcomeActivity.class, null).get();
        w.storeButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("You have denied"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = next(w);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // On this path Ok opens the app's details settings through a "package:" URI and requests
        // no permission.
        assertNull(shadowOf(w).getLastRequestedPermission());
    }

    @Test
    public void settingsLeadToFaqSupportAndOtherApps() {
        ActivityController<MainActivity> c = ChatsInOutTest.startMain();
        // The controller from ChatsInOutTest.startMain is added to started so it is closed after
        // the test like the rest.
        started.add(c);
        MainActivity main = c.get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent settings = next(main);
        assertEquals(AdminSettingsActivity.class.getName(), settings.getComponent().getClassName());

        AdminSettingsActivity s = start(AdminSettingsActivity.class, settings).get();
        Class<?>[] expected = {FaqActivity.class, SupportActivity.class, OurOtherAppActivity.class};
        for (int i = 0; i < expected.length; i++) {
            // Rows 0, 1 and 2 of the settings list open the FAQ, support and other-apps screens,
            // in that order.
            s.settingsList.performItemClick(null, i, i);
            assertEquals(expected[i].getName(), next(s).getComponent().getClassName());
        }
    }

    @Test
    public void helpShowsCountAndHintOfEachPage() {
        HelpActivity h = start(HelpActivity.class, null).get();
        // The pager holds 14 pages. The label counts from 1, so page index 13 reads "14 of 14".
        assertEquals(14, h.pager.getAdapter().getCount());
        assertEquals("1 of 14", h.countLabel.getText().toString());
        assertEquals("Go to the chat you want to save, and click on more", h.hintLabel.getText().toString());

        h.pager.setCurrentItem(1);
        assertEquals("2 of 14", h.countLabel.getText().toString());
        assertEquals("Click on Export chat", h.hintLabel.getText().toString());
        h.pager.setCurrentItem(13);
        assertEquals("14 of 14", h.countLabel.getText().toString());
        // Each page's hint is the helpTexts entry at the same index.
        assertEquals(h.helpTexts.get(13), h.hintLabel.getText().toString());
    }

    @Test
    public void faqGroupsAreQuestionsWithTheirAnswerAndExpandOnTap() {
        FaqActivity f = start(FaqActivity.class, null).get();
        String[] que = app.getResources().getStringArray(R.array.faq_que);
        String[] ans = app.getResources().getStringArray(R.array.faq_ans);
        // Questions and answers are parallel string arrays. Each question becomes a group whose
        // only child is the answer at the same index.
        assertEquals(que.length, ans.length);
        ExpandableListAdapter a = f.faqListView.getExpandableListAdapter();
        assertEquals(que.length, a.getGroupCount());
        for (int i = 0; i < que.length; i++) {
            assertEquals(que[i], a.getGroup(i));
            assertEquals(1, a.getChildrenCount(i));
            assertEquals(ans[i], a.getChild(i, 0));
        }
        // A click on a group row expands that group.
        f.faqListView.performItemClick(null, 2, 2);
        assertTrue(f.faqListView.isGroupExpanded(2));
    }

    @Test
    public void supportLinksShareFlagAndReview() {
        SupportActivity s = start(SupportActivity.class, null).get();
        assertEquals("Version : 1.0", ((TextView) s.findViewById(R.id.version)).getText().toString());

        s.findViewById(R.id.instaLink).performClick();
        assertTrue(next(s).getDataString().startsWith("https://www.instagram.com/"));
        s.findViewById(R.id.yt_link).performClick();
        assertTrue(next(s).getDataString().startsWith("https://www.youtube.com/"));
        s.findViewById(R.id.share).performClick();
        Intent chooser = next(s);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, found under EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        s.findViewById(R.id.flag).performClick();
        idle();
        AlertDialog flag = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) flag.findViewById(R.id.custom)).getChildAt(0)).setText("Export fails");
        flag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = next(s);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Positive sends an ACTION_SENDTO mail intent whose text is what was typed.
        assertEquals("Export fails", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Without the Play Store the request fails (no error logged) and no review flow starts.
        s.findViewById(R.id.playstoreicon).performClick();
        idle();
        assertNull(next(s));
        // The EXCEPTION table of the chat database stays empty.
        assertEquals(0, DatabaseUtils.queryNumEntries(new ChatDatabaseHelper(app).getReadableDatabase(), "EXCEPTION"));
    }

    @Test
    public void reviewFlowLaunchesAfterASuccessfulRequest() throws Exception {
        Activity activity = start(SupportActivity.class, null).get();
        final List<ReviewInfo> launched = new ArrayList<>();
        // The subclass records each ReviewInfo handed to launchReviewFlow, then keeps the fake's
        // own behaviour.
        FakeReviewManager manager = new FakeReviewManager(activity) {
            @Override
            public Task<Void> launchReviewFlow(Activity a, ReviewInfo info) {
                launched.add(info);
                return super.launchReviewFlow(a, info);
            }
        };
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // ReviewCompleteListener receives the finished request task and launches the review flow
        // with the task's result.
        request.addOnCompleteListener(new ReviewCompleteListener(activity, manager));
        // Completion listeners run on the main looper, so idling is needed before counting
        // launches.
        idle();
        assertEquals(1, launched.size());
        // The flow launches once, with the same ReviewInfo the request produced.
        assertEquals(request.getResult(), launched.get(0));
    }

    /**
     * Registers a package with the shadow package manager, plus an activity matching
     * MAIN/LAUNCHER, so a launch intent can be resolved for it. The system argument sets
     * FLAG_SYSTEM.
     */
    private void install(String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private String status(ListView list, int row) {
        // Binds the row into a fresh view and reads its status text, e.g. "Install" or "Open".
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.app_status)).getText().toString();
    }

    @Test
    public void otherAppsShowInstalledStateRebuiltOnResumeAndOpenAppOrStore() {
        install("com.example.chatbin", true);
        ActivityController<OurOtherAppActivity> c = start(OurOtherAppActivity.class, null);
        OurOtherAppActivity o = c.get();
        assertEquals(4, o.appList.getAdapter().getCount());
        // Before any matching user app exists, row 0 offers Install.
        assertEquals("Install", status(o.appList, 0));
        // A system package with a listed name does not count as installed.
        assertFalse(o.apps.get(1).installed);

        install("com.cb.cotrack", false);
        // The installed state is rebuilt on resume, so a package added while paused shows up: row
        // 0 turns to Open, while row 2 stays uninstalled.
        c.pause().resume();
        assertTrue(o.apps.get(0).installed);
        assertEquals("Open", status(o.appList, 0));
        assertFalse(o.apps.get(2).installed);

        o.appList.getAdapter().getView(0, null, o.appList).performClick();
        // Tapping an installed row launches that package.
        assertEquals("com.cb.cotrack", next(o).getComponent().getPackageName());
        o.appList.getAdapter().getView(2, null, o.appList).performClick();
        Intent store = next(o);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Tapping an uninstalled row opens a store page (ACTION_VIEW) whose link ends with the
        // package id.
        assertTrue(store.getDataString().endsWith("id=com.cb.cbfiles"));
    }
}
