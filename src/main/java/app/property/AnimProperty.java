package app.property;

/**
 * An animatable float property of a target, with the smallest change of it that is still visible.
 */
public abstract class AnimProperty {
    public final String name;
    public final float minVisibleChange;

    public AnimProperty(String name, float minVisibleChange) {
        this.name = name;
        this.minVisibleChange = minVisibleChange;
    }

    /** Current value of the property on the target object. */
    public abstract float getValue(Object target);

    /** Writes a value of the property to the target object. */
    public abstract void setValue(Object target, float value);

    @Override
    public String toString() {
        return "AnimProperty{" + this.name + '}';
    }
}
