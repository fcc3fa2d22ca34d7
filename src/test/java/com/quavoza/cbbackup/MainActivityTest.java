package com.quavoza.cbbackup;

import android.content.Context;
import android.view.View;

import com.quavoza.cbbackup.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithTheEmptyTextWhenNoChatIsSaved() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE).edit()
                .putBoolean("IsFirstTimeLaunch", false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blankText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }
}
