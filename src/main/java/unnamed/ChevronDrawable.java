/*
 * Draws a chevron as the foreground of a button, pointing one way or the other depending on the
 * flipped flag and the button's layout direction.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import dev.norlavik.nemi.ui.MainActivity;

@SuppressWarnings("WeakerAccess")
public final class ChevronDrawable extends Drawable {

    public final Paint paint;

    public final Path path;

    public final MainActivity activity;

    public final boolean flipped;

    public final Button anchorButton;

    public ChevronDrawable(boolean enabled, ThemePalette colors, MainActivity activity, boolean flipped, Button anchorButton) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        path = new Path();
        this.activity = activity;
        this.flipped = flipped;
        this.anchorButton = anchorButton;
        // Enabled chevrons use the accent colour and disabled ones the primary text colour at 38%
        // alpha. The 2dp round stroke is set once here and reused by every draw.
        int strokeColor = enabled ? colors.accent : UiFactory.withAlpha(colors.primaryText, 0.38F);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(UiFactory.dpToPx(activity, 2));
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void draw(Canvas canvas) {
        float centerX = getBounds().exactCenterX();
        float centerY = getBounds().exactCenterY();
        boolean layoutRtl = anchorButton.getLayoutDirection() == 1;
        // Flipping and a layout direction of 1 each mirror the chevron, and together they cancel
        // out.
        boolean pointRight = flipped == !layoutRtl;
        // The tip sits halfWidth from the centre, with the arms 5dp above and below on the other
        // side. Pointing right gives arms at centre−2dp and the tip at centre+2dp. The path is
        // rewound so that each draw reuses it.
        float halfWidth = (float) (pointRight ? 1 : -1) * UiFactory.dpToPx(activity, 2);
        path.rewind();
        path.moveTo(centerX - halfWidth, centerY - (float) UiFactory.dpToPx(activity, 5));
        path.lineTo(centerX + halfWidth, centerY);
        path.lineTo(centerX - halfWidth, centerY + (float) UiFactory.dpToPx(activity, 5));
        canvas.drawPath(path, paint);
    }

    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
