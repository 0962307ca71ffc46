// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app:
// only the members the app calls, written from its callers. Not the library's code.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Arrays;

/**
 * A plain pie chart view: it keeps what it is given and draws the slices as arcs in their colours,
 * with the hole and centre text, or the no-data text when it has no data. Touch settings
 * (rotation, tap highlighting, drag friction) are accepted and have no effect.
 */
public class PieChart extends View {
    private PieData data;
    private final Description description = new Description();
    private String noDataText = "No chart data available.";
    private CharSequence centerText;
    private boolean drawCenterText = true;
    private final float[] extraOffsets = new float[4];
    private boolean drawHoleEnabled = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle = 270f;
    private PieEntry[] highlighted;
    private float phaseY = 1f;
    private ValueAnimator animator;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = null;
    }

    public PieData getData() {
        return data;
    }

    /** Drops the data (and highlights); the chart then shows its no-data text. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    /** Slice values are shown as percentages; accepted with no effect, as this stand-in draws no value labels. */
    public void setUsePercentValues(boolean enabled) {
    }

    /** Extra space around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHoleEnabled = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /** Radius of the translucent ring around the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock (270 = top). */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** Marks the given entries as highlighted (drawn moved out); null clears all highlights. */
    public void highlightValues(PieEntry[] entries) {
        highlighted = entries;
        invalidate();
    }

    /** Grows the slices' sweep from nothing to full over the given time. */
    public void animateY(int durationMillis, Easing easing) {
        if (animator != null) {
            animator.cancel();
        }
        phaseY = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        if (easing != null) {
            animator.setInterpolator(easing);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            phaseY = 1f;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14f * density);

        PieDataSet set = data == null ? null : data.getDataSet();
        float total = 0f;
        if (set != null) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                total += Math.max(0f, set.getEntryForIndex(i).getValue());
            }
        }

        float left = getPaddingLeft() + extraOffsets[0] * density;
        float top = getPaddingTop() + extraOffsets[1] * density;
        float right = getWidth() - getPaddingRight() - extraOffsets[2] * density;
        float bottom = getHeight() - getPaddingBottom() - extraOffsets[3] * density;
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;

        if (total <= 0f) {
            if (noDataText != null && noDataText.length() > 0) {
                textPaint.setColor(0xFF424242);
                drawLines(canvas, noDataText, getWidth() / 2f, getHeight() / 2f);
            }
            return;
        }

        float shift = set.getSelectionShift() * density;
        float radius = Math.min(right - left, bottom - top) / 2f - shift;
        if (radius <= 0f) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        int count = set.getEntryCount();
        float gapDegrees = count > 1
                ? (float) Math.toDegrees(set.getSliceSpace() * density / radius) : 0f;
        float start = rotationAngle;
        for (int i = 0; i < count; i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.max(0f, entry.getValue()) / total * 360f * phaseY;
            float drawn = sweep - gapDegrees;
            if (drawn > 0f) {
                float dx = 0f;
                float dy = 0f;
                if (isHighlighted(entry)) {
                    double mid = Math.toRadians(start + sweep / 2f);
                    dx = (float) Math.cos(mid) * shift;
                    dy = (float) Math.sin(mid) * shift;
                }
                oval.set(cx - radius + dx, cy - radius + dy, cx + radius + dx, cy + radius + dy);
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, start + gapDegrees / 2f, drawn, true, paint);
            }
            start += sweep;
        }

        if (drawHoleEnabled) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, paint);
        }

        if (drawCenterText && centerText != null && centerText.length() > 0) {
            textPaint.setColor(Color.BLACK);
            drawLines(canvas, centerText.toString(), cx, cy);
        }
    }

    private boolean isHighlighted(PieEntry entry) {
        return highlighted != null && Arrays.asList(highlighted).contains(entry);
    }

    /** Draws text line by line, the block centred on (x, y). */
    private void drawLines(Canvas canvas, String text, float x, float y) {
        String[] lines = text.split("\n");
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float baseline = y - lineHeight * lines.length / 2f - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, x, baseline, textPaint);
            baseline += lineHeight;
        }
    }
}
