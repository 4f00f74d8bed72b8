package app.property;

/**
 * An animatable property whose values are whole numbers (colours, for example).
 */
public abstract class IntAnimProperty extends AnimProperty {

    public IntAnimProperty(String name) {
        super(name, 1.0f);
    }

    public abstract int getIntValue(Object target);

    public abstract void setIntValue(Object target, int value);

    @Override
    public float getValue(Object target) {
        return getIntValue(target);
    }

    @Override
    public void setValue(Object target, float value) {
        setIntValue(target, (int) value);
    }
}
