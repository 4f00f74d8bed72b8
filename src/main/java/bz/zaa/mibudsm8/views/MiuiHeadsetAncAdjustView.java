/*
 * Draws a horizontal row of pointCount evenly spaced dots, one of them selected, and lets the user
 * pick a level by tapping. onLayout computes each dot's x position from the view size, and onDraw
 * paints a ring behind the selected dot. On finger lift, onTouchEvent selects the dot nearest the
 * touch, reports the change to ancLevelListener and redraws. Stored indices count from the left,
 * while setCurrentPointIndex and the listener callback flip them in right-to-left locales.
 * onLayout has to run before drawing or touch handling, because both read pointPositions.
 */
package bz.zaa.mibudsm8.views;

import androidx.core.content.res.ResourcesCompat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.listener.AncLevelListener;

import java.util.ArrayList;
import java.util.Locale;

public class MiuiHeadsetAncAdjustView
extends View {
    public AncLevelListener ancLevelListener;
    public float centerY;
    /**
     * Index from the left of the selected dot. With the default three dots, 2 is the rightmost.
     */
    public int currentPointIndex = 2;
    public int pointCount = 3;
    /**
     * Distance of each dot from the first. pointPositions holds the same values plus half the
     * height.
     */
    public final ArrayList<Float> pointOffsets = new ArrayList<>();
    public final ArrayList<Float> pointPositions = new ArrayList<>();
    public final Paint paint;
    public final float pointRadius;
    public int ringColor;
    public final float ringRadius;
    public int selectedPointColor = 0;
    public int unselectedPointColor;

    public MiuiHeadsetAncAdjustView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The starting colors are the same set that setEnableColor(false) picks, so the view looks
        // disabled until setEnableColor(true) is called.
        this.ringColor = this.getResources().getColor(2131099769);
        this.unselectedPointColor = this.getResources().getColor(2131099776);
        this.selectedPointColor = this.getResources().getColor(2131099773);
        this.pointRadius = this.getResources().getDimension(2131165362);
        this.ringRadius = this.getResources().getDimension(2131165357);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        // FILL style makes each circle a solid disc.
        this.paint.setStrokeWidth(0.0f);
    }

    @Override
    public final boolean dispatchHoverEvent(MotionEvent motionEvent) {
        return super.dispatchHoverEvent(motionEvent);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = this.pointCount;
        for (int i = 0; i < count; ++i) {
            // The selected dot gets a circle of ringRadius in ringColor first, and then its own
            // dot of pointRadius is drawn on top in the selected color.
            if (i == this.currentPointIndex) {
                this.paint.setColor(this.ringColor);
                canvas.drawCircle(this.pointPositions.get(i).floatValue(), this.centerY, this.ringRadius, this.paint);
                this.paint.setColor(this.selectedPointColor);
            } else {
                this.paint.setColor(this.unselectedPointColor);
            }
            canvas.drawCircle(this.pointPositions.get(i).floatValue(), this.centerY, this.pointRadius, this.paint);
        }
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both divisions here are integer divisions, so remainders are dropped before conversion
        // to float.
        this.centerY = this.getHeight() / 2;
        // For example, width 300 and height 60 with three dots give spacing (300 - 60) / 2 = 120
        // and x positions 30, 150 and 270. The first and last dots therefore sit half a height in
        // from the edges.
        float spacing = (this.getWidth() - this.getHeight()) / (this.pointCount - 1);
        this.pointPositions.clear();
        this.pointOffsets.clear();
        for (int i = 0; i < this.pointCount; ++i) {
            float offset = i * spacing;
            this.pointPositions.add(Float.valueOf((float)(this.getHeight() / 2) + offset));
            this.pointOffsets.add(Float.valueOf(offset));
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Starts near the largest int value so that any real distance is smaller.
        float nearestDistance = 2.14748365E9f;
        // Asks the parents not to intercept, so a scrolling parent does not take over the gesture.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        boolean enabled = this.isEnabled();
        int nearestIndex = 0;
        // Only ACTION_UP on an enabled view changes the selection. Every event is still consumed,
        // because the method returns true.
        if (enabled && event.getAction() == 1) {
            for (int i = 0; i < this.pointCount; ++i) {
                float distance = Math.abs(event.getX() - this.pointPositions.get(i).floatValue());
                // The strict less-than keeps the lower index on ties. For example, a touch exactly
                // midway between dots 0 and 1 selects 0.
                if (distance < nearestDistance) {
                    nearestIndex = i;
                    nearestDistance = distance;
                }
            }
            Log.d("M8MiAncAdjustView", "mCurrentPointIndex: " + this.currentPointIndex + " nearestIndex: " + nearestIndex);
            // Tapping the dot that is already selected does nothing, so the listener fires only
            // when the selection changes.
            if (nearestIndex != this.currentPointIndex) {
                this.currentPointIndex = nearestIndex;
                if (this.ancLevelListener != null) {
                    Log.d("M8MiAncAdjustView", "Anc level change!");
                    // Points are drawn mirrored in right-to-left locales
                    this.ancLevelListener.onAncLevelChange(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1 ? this.pointCount - 1 - this.currentPointIndex : this.currentPointIndex);
                }
                this.invalidate();
            }
        }
        return true;
    }

    public void setAncLevelChangeListener(AncLevelListener ancLevelListener) {
        this.ancLevelListener = ancLevelListener;
    }

    /**
     * Takes a locale-independent level. For example, with three dots in a right-to-left locale,
     * level 0 is stored as index 2 and drawn rightmost.
     */
    public void setCurrentPointIndex(int index) {
        this.currentPointIndex = index;
        // Points are drawn mirrored in right-to-left locales
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
            this.currentPointIndex = this.pointCount - 1 - index;
        }
        this.invalidate();
    }

    /**
     * Only swaps the three color fields. Nothing here invalidates the view, so the new colors show
     * at the next draw.
     */
    public void setEnableColor(boolean enabled) {
        if (!enabled) {
            this.ringColor = ResourcesCompat.getColor(this.getResources(), 2131099769, null);
            this.unselectedPointColor = ResourcesCompat.getColor(this.getResources(), 2131099776, null);
            this.selectedPointColor = ResourcesCompat.getColor(this.getResources(), 2131099773, null);
        } else {
            this.ringColor = ResourcesCompat.getColor(this.getResources(), 2131099770, null);
            this.unselectedPointColor = ResourcesCompat.getColor(this.getResources(), 2131099777, null);
            this.selectedPointColor = ResourcesCompat.getColor(this.getResources(), 2131099774, null);
        }
    }

    public void setLastCurrentPointIndex(int index) {
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        this.invalidate();
    }

    /**
     * Zero and negative counts are ignored. A new count affects dot positions only at the next
     * onLayout.
     */
    public void setPointCount(int count) {
        if (count > 0) {
            this.pointCount = count;
        }
    }
}
