package app.listener;

import app.property.AnimProperty;

/**
 * Progress of one property in a transition.
 */
public final class UpdateInfo {
    public AnimProperty property;
    public float threshold;
    public float value;
    public boolean completed;
    public long frameTime;
}
