/*
 * Forwards typed SQL argument bindings either to an Android SQLiteProgram or into a plain list,
 * depending on mode. Each bind method switches on mode. Mode 0 stores the value through bindObject
 * into the delegate, treated as a List. Any other mode calls the matching SQLiteProgram bind
 * method. The constructor sets mode 1 with a SQLiteProgram as the delegate.
 */
package app.base;

import android.database.sqlite.SQLiteProgram;

import java.util.List;

import sqlite.ProgramBinder;

public class SqliteBindingProgram implements ProgramBinder {
    // Mode 0 keeps the arguments in a list; any other mode binds them to the SQLiteProgram
    public final Object delegate;
    public final int mode;

    public SqliteBindingProgram(SQLiteProgram sQLiteProgram) {
        // With mode 1, every bind call and close forward to the SQLiteProgram.
        this.mode = 1;
        this.delegate = sQLiteProgram;
    }

    @Override
    public final void bindBlob2(int n, byte[] blobValue) {
        switch(this.mode) {
            case 0: {
                this.bindObject(n, blobValue);
                return;
            }
            default: {
                ((SQLiteProgram)this.delegate).bindBlob(n, blobValue);
            }
        }
    }

    public final void bindDouble2(int index, double value) {
        switch(this.mode) {
            case 0: {
                this.bindObject(index, value);
                return;
            }
            default: {
                ((SQLiteProgram)this.delegate).bindDouble(index, value);
            }
        }
    }

    @Override
    public final void bindLong2(int index, long value) {
        switch(this.mode) {
            case 0: {
                this.bindObject(index, value);
                return;
            }
            default: {
                ((SQLiteProgram)this.delegate).bindLong(index, value);
            }
        }
    }

    @Override
    public final void bindNull2(int n) {
        switch(this.mode) {
            case 0: {
                this.bindObject(n, null);
                return;
            }
            default: {
                ((SQLiteProgram)this.delegate).bindNull(n);
            }
        }
    }

    // Grows the list so the 1-based index fits, then stores the value there
    public final void bindObject(int index, Object value) {
        // SQL argument indices start at 1, so index 1 maps to list slot 0. An index below 1 gives
        // a negative slot, and set then throws IndexOutOfBoundsException.
        int realIndex = index - 1;
        Object delegateObj = this.delegate;
        if (realIndex >= ((java.util.List<?>)delegateObj).size()) {
            int size = ((List)delegateObj).size();
            // Appends nulls until the list holds realIndex + 1 elements. For an empty list and
            // index 3, realIndex is 2, so nulls are added at sizes 0, 1 and 2, leaving three
            // slots, and slot 2 is then set to the value.
            if(size <= realIndex) {
                while (true) {
                    ((List)delegateObj).add(null);
                    if(size == realIndex) {
                        break;
                    }
                    ++size;
                }
            }
        }

        ((List)delegateObj).set(realIndex, value);
    }

    @Override
    public final void close() {
        switch(this.mode) {
            case 0: {
                // A list holds no native resources, so close does nothing in list mode.
                return;
            }
            default: {
                ((SQLiteProgram)this.delegate).close();
            }
        }
    }

    @Override
    public final void bindString2(int n, String value) {
        switch(this.mode) {
            case 0: {
                this.bindObject(n, value);
                return;
            }
            default: {
                ((SQLiteProgram)this.delegate).bindString(n, value);
            }
        }
    }
}
