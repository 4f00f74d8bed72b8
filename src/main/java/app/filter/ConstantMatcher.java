/*
 * A matcher whose evaluate() always returns the boolean fixed at construction, while the decoder
 * is kept unchanged as its delegate.
 */
package app.filter;

public final class ConstantMatcher extends Matcher2 {
    public final boolean value;

    public ConstantMatcher(OnlineVersionRequest decoder, boolean endAnchored) {
        super((Object) decoder);
        this.value = endAnchored;
    }

    @Override
    public final boolean evaluate() {
        return value;
    }
}
