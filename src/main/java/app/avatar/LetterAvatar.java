/*
 * Draws a letter avatar whose size follows its bounds. The circle fills the shorter side and the
 * letter's size is tied to the radius, so the same drawable scales with whatever view holds it.
 */
package app.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A round avatar holding one letter: a filled circle of the given colour with the letter centred
 * on it in white.
 */
public class LetterAvatar extends Drawable {
    public final String letter;
    public final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterAvatar(String letter, int color) {
        // The letter is upper-cased once here, so draw needs no case handling; a null letter
        // throws.
        this.letter = letter.toUpperCase();
        circlePaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * AvatarFactory declares no methods, so callers cast the result to AvatarBuilder to call
     * build.
     */
    public static AvatarFactory builder() {
        return new AvatarBuilder();
    }

    public interface AvatarFactory {
    }

    public static class AvatarBuilder implements AvatarFactory {
        public Drawable build(String letter, int color) {
            return new LetterAvatar(letter, color);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
        textPaint.setTextSize(radius);
        // ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
        // the glyph's middle sits on the centre. For 100x100 bounds, the radius and the text size
        // are both 50.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(letter, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
