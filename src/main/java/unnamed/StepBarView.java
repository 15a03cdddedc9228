/*
 * Draws one day's bar in the weekly chart: a rounded bar scaled against goal, or a 1dp baseline
 * when stepCount is null, plus a tick above the bar when goalReached is set. All fields must be
 * set before drawing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

@SuppressWarnings("WeakerAccess")
public final class StepBarView extends View {

    public Paint paint;

    public Path path;

    public Long stepCount;

    public long goal;

    public boolean goalReached;

    public ThemePalette colors;

    public StepBarView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        Long steps = stepCount;
        Path trophyPath = path;
        Context ctx = getContext();
        // The bar takes 55% of the view width and is centred.
        float barWidth = (float) getWidth() * 0.55F;
        float left = ((float) getWidth() - barWidth) / 2.0F;
        float right = left + barWidth;
        float bottom = (float) getHeight();
        Paint barPaint = paint;
        int barColor = goalReached ? colors.accent : colors.divider;
        barPaint.setColor(barColor);
        // Style is reset to FILL on every draw because the tick below switches this shared paint
        // to STROKE.
        barPaint.setStyle(Paint.Style.FILL);
        if (steps == null) {
            canvas.drawRect(left, bottom - (float) UiFactory.dpToPx(ctx, 1), right, bottom, barPaint);
            return;
        }
        float minHeight = UiFactory.dpToPx(ctx, 2);
        double availableHeight = getHeight() - UiFactory.dpToPx(ctx, 16);
        // 16dp is kept free above the bar for the tick, and the bar never drops below 2dp. In a
        // view 104dp tall, 5000 steps against 10000 gives 44dp.
        float barHeight = Math.max(minHeight, (float) ((double) steps / goal * availableHeight));
        float top = bottom - barHeight;
        // Capping the radius at half the height keeps short bars rounded.
        float radius = Math.min(UiFactory.dpToPx(ctx, 5), barHeight / 2.0F);
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, barPaint);
        if (goalReached) {
            float centerX = (float) getWidth() / 2.0F;
            // The tick starts 8dp above the bar's top edge.
            float cupBase = top - UiFactory.dpToPx(ctx, 8);
            trophyPath.rewind();
            trophyPath.moveTo(centerX - UiFactory.dpToPx(ctx, 4), cupBase);
            trophyPath.lineTo(centerX - UiFactory.dpToPx(ctx, 1), cupBase + UiFactory.dpToPx(ctx, 3));
            trophyPath.lineTo(centerX + UiFactory.dpToPx(ctx, 5), cupBase - UiFactory.dpToPx(ctx, 3));
            barPaint.setStyle(Paint.Style.STROKE);
            barPaint.setStrokeWidth(UiFactory.dpToPx(ctx, 2));
            barPaint.setStrokeCap(Paint.Cap.ROUND);
            barPaint.setStrokeJoin(Paint.Join.ROUND);
            canvas.drawPath(trophyPath, barPaint);
        }
    }
}
