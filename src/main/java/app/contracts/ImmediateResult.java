package app.contracts;

/**
 * A result known without launching anything (a contract's synchronous result).
 */
public final class ImmediateResult {
    public final Object value;

    public ImmediateResult(Object value) {
        this.value = value;
    }
}
