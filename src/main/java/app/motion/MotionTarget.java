package app.motion;

import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import app.property.AnimProperty;
import app.property.IntAnimProperty;

/**
 * An object animated by properties: it reads and writes the property values, keeps the current
 * velocity of each property and the velocity tracking entries, and owns its animation manager.
 */
public abstract class MotionTarget {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayMap velocityEntries = new ArrayMap();
    public final ArrayMap<AnimProperty, Double> velocities = new ArrayMap<>();
    public final AnimManager animManager = new AnimManager(this);

    /** The object whose properties are animated. */
    public abstract Object getTargetObject();

    public AnimManager getAnimManager() {
        return this.animManager;
    }

    public float getValue(AnimProperty property) {
        return property.getValue(getTargetObject());
    }

    public void setValue(AnimProperty property, float value) {
        property.setValue(getTargetObject(), value);
    }

    public int getIntValue(IntAnimProperty property) {
        return property.getIntValue(getTargetObject());
    }

    public void setIntValue(IntAnimProperty property, int value) {
        property.setIntValue(getTargetObject(), value);
    }

    public void setVelocity(AnimProperty property, double velocity) {
        this.velocities.put(property, velocity);
    }

    /** Smallest visible change of the property on this target. */
    public double getThreshold(AnimProperty property) {
        return property.minVisibleChange;
    }

    /** A state value as written to the property; Float.MAX_VALUE (no value) keeps the current one. */
    public float resolveValue(AnimProperty property, float value) {
        return value == Float.MAX_VALUE ? getValue(property) : value;
    }
}
