/*
 * Robolectric check that the receive screen's two radio buttons are MaterialRadioButton and take a
 * button tint from the theme only once attached to a window. The state arrays feed ColorStateList
 * lookups: enabled and checked, enabled only, checked only, and neither.
 */
package radiobutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;

import com.quavoza.cbbackup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialRadioButtonTest {
    static final int[] CHECKED = {android.R.attr.state_enabled, android.R.attr.state_checked};
    static final int[] UNCHECKED = {android.R.attr.state_enabled};
    static final int[] DISABLED_CHECKED = {android.R.attr.state_checked};
    static final int[] DISABLED = {};

    @Test
    public void receiveScreenButtonsTakeTheThemeColoursOnAttach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before inflating so the layout's style attributes resolve against
        // AppTheme.
        activity.setTheme(R.style.AppTheme);
        View root = activity.getLayoutInflater().inflate(R.layout.activity_receive, null);
        MaterialRadioButton individual = (MaterialRadioButton) root.findViewById(R.id.radio_button_ind);
        assertTrue(root.findViewById(R.id.radio_button_grp) instanceof MaterialRadioButton);
        // The Material radio button style asks for the theme colours; no tint is set yet.
        assertTrue(individual.useMaterialThemeColors);
        assertEquals(null, individual.getButtonTintList());

        // Attaching the view to the window is what applies the tint.
        activity.setContentView(root);
        ColorStateList tint = individual.getButtonTintList();
        int checked = tint.getColorForState(CHECKED, 0);
        int unchecked = tint.getColorForState(UNCHECKED, 0);
        // The checked colour is 0xFF25D366 and differs from unchecked, and disabled buttons share
        // one colour whether checked or not.
        assertEquals(0xFF25D366, checked);
        assertNotEquals(checked, unchecked);
        assertNotEquals(unchecked, tint.getColorForState(DISABLED, 0));
        assertEquals(tint.getColorForState(DISABLED, 0), tint.getColorForState(DISABLED_CHECKED, 0));
    }
}
