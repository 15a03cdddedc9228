/*
 * Circular progress indicator that draws a full outline ring with an accent arc on top for
 * progress from 0 to 1. paint, colors and progress must be set before the first draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

@SuppressWarnings("WeakerAccess")
public final class ProgressRingView extends View {

    public Paint paint;

    public float progress;

    public ThemePalette colors;

    public ProgressRingView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint ringPaint = paint;
        // Half the stroke width is inset so the stroke stays inside the view. The arc starts at
        // the top and sweeps clockwise, so 0.25 gives 90 degrees.
        float inset = ringPaint.getStrokeWidth() / 2.0F;
        ringPaint.setColor(colors.outline);
        canvas.drawCircle((float) getWidth() / 2.0F, (float) getHeight() / 2.0F, (float) getWidth() / 2.0F - inset, ringPaint);
        if (progress > 0.0F) {
            ringPaint.setColor(colors.accent);
            canvas.drawArc(inset, inset, (float) getWidth() - inset, (float) getHeight() - inset, -90.0F, progress * 360.0F, false, ringPaint);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Exposed to accessibility as a progress bar ranging 0 to 1.
        info.setClassName("android.widget.ProgressBar");
        info.setRangeInfo(new AccessibilityNodeInfo.RangeInfo(AccessibilityNodeInfo.RangeInfo.RANGE_TYPE_FLOAT, 0.0F, 1.0F, progress));
    }
}
