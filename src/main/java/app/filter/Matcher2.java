/*
 * Abstract matcher built around one delegate object, which each operation casts to the type it
 * needs. The varargs constructor either wraps a single function directly or wraps each function
 * and joins them behind a dynamic proxy, and the Object constructor stores its argument as it is.
 * copyMissing, dispatch and getEntry reach the wrapped function through the delegate, and they do
 * nothing or return null when the delegate is null. matches asks the delegate first and falls back
 * to the subclass's evaluate() when there is no delegate or when the delegate's answer is neither
 * 0 nor 1.
 */
package app.filter;

import app.anim.ComposedInvocationHandler;
import app.dispatch.TaskRunnable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Set;

public abstract class Matcher2 {

    public Object delegate;

    // A single function is wrapped directly; several are combined behind one proxy
    public Matcher2(J3.d_2... functions) {
        P3.d_2 unique = L3.e_2.h;
        Object delegate = null;
        // A null or empty argument leaves the delegate null, so the null-checking methods below
        // become no-ops.
        if (functions != null && functions.length != 0) {
            if (functions.length == 1) {
                delegate = new L3.e_2(functions[0]);
            } else {
                L3.e_2[] uniqueFunctions = new L3.e_2[functions.length];
                for (int i = 0; i < functions.length; i++) {
                    uniqueFunctions[i] = new L3.e_2(functions[i]);
                }
                InvocationHandler composedHandler = new ComposedInvocationHandler(L3.e_2.j, uniqueFunctions);
                // The proxy implements only L3.k_2 and routes every call to the composed handler,
                // which holds all the wrappers, so three functions give three wrappers behind one
                // proxy.
                Object proxy = Proxy.newProxyInstance(L3.k_2.class.getClassLoader(), new Class[]{L3.k_2.class}, composedHandler);
                Class<L3.k_2> type = L3.k_2.class;
                if (type.isInstance(proxy)) {
                    delegate = L3.k_2.class.cast(proxy);
                }
                delegate = (L3.k_2) delegate;
            }
        }
        this.delegate = delegate;
    }

    public Matcher2(Object functions) {
        this.delegate = functions;
    }

    /**
     * Adds to the key container each entry of the key2 container that it lacks, never overwriting
     * an entry that is already present. The value comes from the wrapped function rather than from
     * the source container.
     */
    public final void copyMissing(J3.e_2 key, J3.e_2 key2) {
        L3.k_2 delegate = (L3.k_2) this.delegate;
        if (delegate != null) {
            L3.e_2 uniqueFunction = (L3.e_2) delegate;
            L3.b_2 container = ((L3.e_2) ((L3.k_2) this.delegate)).c(key, true);
            L3.b_2 sourceContainer = ((L3.e_2) ((L3.k_2) this.delegate)).c(key2, true);
            for (P3.a function : (Set<P3.a>) sourceContainer.b.keySet()) {
                float value = sourceContainer.d(function).c;
                // Entries holding either sentinel value are not copied
                if (value != 1000000.0f && value != 1000100.0f && !container.b.containsKey(function)) {
                    if (function instanceof P3.b_2) {
                        container.b(function, uniqueFunction.a.c((P3.b_2) function));
                    } else {
                        container.a(function, uniqueFunction.a.g(function));
                    }
                }
            }
        }
    }

    public abstract boolean evaluate();

    public void dispatch() {
        L3.k_2 delegate = (L3.k_2) this.delegate;
        if (delegate != null) {
            L3.e_2 uniqueFunction = (L3.e_2) delegate;
            M3.b_2 h = M3.d_2.h;
            M3.d_2 consumer = M3.c_2.a;
            // getClass() throws NullPointerException here if the consumer is null, before anything
            // is handed to the function.
            consumer.getClass();
            P3.a[] args = new P3.a[0];
            // The function receives a TaskRunnable built from the consumer, itself, an empty
            // argument array and the code 19.
            J3.d_2 function = uniqueFunction.a;
            function.i(new TaskRunnable(consumer, function, args, 19));
        }
    }

    /**
     * Looks the key up on the wrapped function and returns null when there is no delegate.
     */
    public final P3.f_2 getEntry(int key) {
        L3.k_2 delegate = (L3.k_2) this.delegate;
        if (delegate != null) {
            return ((L3.e_2) delegate).a.e(key);
        }
        return null;
    }

    public final boolean matches(CharSequence value, int index) {
        // An index equal to the length is accepted, so for "abc" index 3 gives 3-3=0 and passes,
        // while index 4 gives -1 and throws, as does a null value or a negative index.
        if (value != null && index >= 0 && value.length() - index >= 0) {
            SilentUpgradeInfo entry = (SilentUpgradeInfo) this.delegate;
            if (entry == null) {
                return evaluate();
            }
            // 0 means a match, 1 means no match, anything else falls back to evaluate()
            int i = entry.a(value, index);
            if (i == 0) {
                return true;
            }
            if (i != 1) {
                return evaluate();
            }
            return false;
        }
        throw new IllegalArgumentException();
    }
}
