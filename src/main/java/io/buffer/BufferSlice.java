package io.buffer;

import app.runtime.RuntimeState;

import java.nio.ByteBuffer;

/**
 * Constructing any slice ensures RuntimeState.instance is non-null afterwards; an existing
 * instance is kept, not replaced.
 */
public abstract class BufferSlice {
    public int kind;
    public ByteBuffer buffer;
    public int offset;
    public int length;

    public BufferSlice() {
        // Lazily create the shared instance
        if (RuntimeState.instance == null) {
            RuntimeState.instance = new RuntimeState();
        }
    }

    // Reads a short at the given position inside the slice, or 0 when it lies past the slice's length
    public final int readShort(int off) {
        return off < this.length ? (int) this.buffer.getShort(this.offset + off) : 0;
    }
}
