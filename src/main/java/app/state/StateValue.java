package app.state;

/**
 * Target value of one property in a state.
 */
public final class StateValue {
    public float floatValue;
    public int intValue;
}
