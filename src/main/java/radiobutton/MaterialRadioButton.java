package radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.mopub.mobileads.R;

import color.ThemeColors;

import internal.ThemeAttributes;

import resources.ColorResources;

import theme.ThemeOverlay;

/**
 * Material styled radio button.
 */
public class MaterialRadioButton extends AppCompatRadioButton {

  /**
   * The colors built below match these rows by index: enabled and checked, enabled and unchecked,
   * then the two disabled rows. Reordering the rows changes which color each state gets.
   */
  public static final int[][] STATE_LIST = new int[][] {
      new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
      new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
  };

  public ColorStateList materialThemeColorsTintList;
  public boolean useMaterialThemeColors;

  public MaterialRadioButton(Context context, AttributeSet attrs) {
    // The context is wrapped in the theme overlay before super. getContext() therefore returns the
    // themed context that is used for attribute lookup below.
    super(
        ThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle,
            com.quavoza.cbbackup.R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
        attrs,
        R.attr.radioButtonStyle);

    Context themedContext = getContext();

    TypedArray a =
        ThemeAttributes.obtainStyledAttributes(
            themedContext,
            attrs,
            styling.Styleables.MATERIAL_RADIO_BUTTON,
            R.attr.radioButtonStyle,
            com.quavoza.cbbackup.R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

    // Index 0: button tint, index 1: use material theme colors.
    if (a.hasValue(0)) {
      // An explicit button tint from attributes is applied right away.
      setButtonTintList(
          ColorResources.getColorStateList(themedContext, a, 0));
    }
    // Defaults to false when the attribute is absent.
    this.useMaterialThemeColors =
        a.getBoolean(1, false);

    // The TypedArray is recycled only after all values have been read from it.
    a.recycle();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Theme colors are applied on attach only when no button tint is set, so an explicit tint
    // takes precedence.
    if (this.useMaterialThemeColors && getButtonTintList() == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Specifies whether this {@link MaterialRadioButton} should use Material themes' colors. If {@code
   * true} the button's tint will use the correct colors according to its current checked state.
   *
   * @param useMaterialThemeColors Whether this button should use the Material theme's colors
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Set the button tint list to null so that this Button's tint won't be changed if
    // useMaterialThemeColors is re-set to false.
    setButtonTintList(useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }


  /**
   * Built on first use and cached. Later theme changes do not rebuild it.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialThemeColorsTintList == null) {
      int colorControlActivated = ThemeColors
          .getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = ThemeColors
          .getColor(this, com.quavoza.cbbackup.R.attr.colorOnSurface);
      int colorSurface = ThemeColors
          .getColor(this, com.quavoza.cbbackup.R.attr.colorSurface);

      int[][] states = STATE_LIST;
      int[] colors = new int[states.length];
      // Enabled and checked layers the activated color over the surface at 1, and enabled and
      // unchecked layers onSurface at 0.54. Both disabled states use onSurface at 0.38.
      colors[0] = ThemeColors.layer(colorSurface, colorControlActivated, 1f);
      colors[1] = ThemeColors.layer(colorSurface, colorOnSurface, 0.54F);
      colors[2] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38F);
      colors[3] = ThemeColors.layer(colorSurface, colorOnSurface, 0.38F);
      materialThemeColorsTintList = new ColorStateList(states, colors);
    }
    return materialThemeColorsTintList;
  }
}
