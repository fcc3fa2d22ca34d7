/*
 * Radio button that can tint itself from the Material theme. The constructor wraps the context in
 * a theme overlay and reads an explicit buttonTint and the useMaterialThemeColors flag.
 * onAttachedToWindow then applies theme colors only when that flag is set and no tint exists. The
 * theme tint list is built on first use from the surface, on-surface and control-activated colors,
 * then cached.
 */
package radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.mopub.mobileads.R;

import com.google.android.material.color.MaterialColors;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * Material styled radio button.
 */
public class MaterialRadioButton extends AppCompatRadioButton {

  /**
   * Rows must stay in step with the colors array built in getMaterialThemeColorsTintList: enabled
   * and checked, enabled and unchecked, disabled and checked, disabled and unchecked. A negated
   * attribute means that state is absent.
   */
  public static final int[][] STATE_LIST = new int[][] {
      new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
      new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
      new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
  };

  /**
   * Built on first request and reused after that.
   */
  public ColorStateList materialThemeColorsTintList;
  public boolean useMaterialThemeColors;

  public MaterialRadioButton(Context context, AttributeSet attrs) {
    super(
        MaterialThemeOverlay.wrap(context, attrs, R.attr.radioButtonStyle,
            com.quavoza.cbbackup.R.style.Widget_MaterialComponents_CompoundButton_RadioButton),
        attrs,
        R.attr.radioButtonStyle);

    // getContext() returns the overlay-wrapped context passed to super, so the attributes below
    // resolve against the overlay theme.
    Context themedContext = getContext();

    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            themedContext,
            attrs,
            com.google.android.material.R.styleable.MaterialRadioButton,
            R.attr.radioButtonStyle,
            com.quavoza.cbbackup.R.style.Widget_MaterialComponents_CompoundButton_RadioButton);

    // When an explicit tint is given it is applied here, and a non-null tint later keeps
    // onAttachedToWindow from replacing it.
    if (a.hasValue(com.google.android.material.R.styleable.MaterialRadioButton_buttonTint)) {
      setButtonTintList(
          MaterialResources.getColorStateList(themedContext, a, com.google.android.material.R.styleable.MaterialRadioButton_buttonTint));
    }
    this.useMaterialThemeColors =
        a.getBoolean(com.google.android.material.R.styleable.MaterialRadioButton_useMaterialThemeColors, false);

    // Returns the TypedArray to its pool; a must not be read after this.
    a.recycle();
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Both conditions are needed, so a tint set from buttonTint or by code before attach is not
    // overwritten.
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


  private ColorStateList getMaterialThemeColorsTintList() {
    if (materialThemeColorsTintList == null) {
      int colorControlActivated = MaterialColors
          .getColor(this, R.attr.colorControlActivated);
      int colorOnSurface = MaterialColors
          .getColor(this, com.quavoza.cbbackup.R.attr.colorOnSurface);
      int colorSurface = MaterialColors
          .getColor(this, com.quavoza.cbbackup.R.attr.colorSurface);

      // Each index in colors pairs with the same row of STATE_LIST.
      int[][] states = STATE_LIST;
      int[] colors = new int[states.length];
      // Composites the overlay color onto colorSurface at the given alpha: at 1 the activated
      // color covers the surface, while 0.54 and 0.38 mix in fainter onSurface for the other
      // states.
      colors[0] = MaterialColors.layer(colorSurface, colorControlActivated, 1f);
      colors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54F);
      colors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
      // Disabled buttons use the same 0.38 blend whether checked or not, so both look alike.
      colors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38F);
      materialThemeColorsTintList = new ColorStateList(states, colors);
    }
    return materialThemeColorsTintList;
  }
}
