/*
 * Dynamic-proxy handler that fans one interface call out to several target objects, so a group of
 * property managers acts as one. Calls go to every target in array order; getState instead creates
 * one state on the first manager and registers it in the others' state maps, so all share it.
 */
package app.anim;

import android.util.Log;

import app.property.BasePropertyManager;
import app.property.PropertyManager;
import app.property.PropertyState;
import app.work.Composer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class ComposedInvocationHandler implements InvocationHandler {

    public final Composer composer;

    public final Object[] instances;

    public final Class returnType;

    public ComposedInvocationHandler(Composer composer, Object[] instances) {
        this.composer = composer;
        this.instances = instances;
        this.returnType = PropertyManager.class;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        Object result = null;
        // Each later successful call overwrites result, so the value returned is from the last
        // target whose call did not throw; failures are logged with the underlying cause.
        if (this.composer == null || !method.getName().equals("getState")) {
            int i = 0;
            Object[] targets = this.instances;
            int length = targets.length;
            while (i < length) {
                Object obj = targets[i];
                try {
                    result = method.invoke(obj, args);
                } catch (Exception e) {
                    Log.w("M8StyleComposer", "failed to invoke " + method + " for " + obj, e.getCause());
                }
                i++;
            }
        } else {
            // The state created by the first manager is shared with the remaining ones
            PropertyManager[] mPropertyManagers = (PropertyManager[]) this.instances;
            if (mPropertyManagers.length > 0) {
                if (args.length > 0) {
                    PropertyState propertyState = ((BasePropertyManager) mPropertyManagers[0]).obtainState(args[0], true);
                    result = propertyState;
                    for (int i2 = 1; i2 < mPropertyManagers.length; i2++) {
                        ((BasePropertyManager) mPropertyManagers[i2]).stateMap.put(propertyState.key, result);
                    }
                }
            }
        }
        // A target method that returns itself for chaining yields the last target here, so the
        // proxy is returned instead and chained calls keep reaching every target.
        if (result != null && result == this.instances[this.instances.length - 1]) {
            return this.returnType.cast(proxy);
        }
        return result;
    }
}
