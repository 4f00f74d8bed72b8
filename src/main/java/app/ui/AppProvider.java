/*
 * Gives access to the application object that is stored in a Kotlin property delegate, and fails
 * fast when it has not been set.
 */
package app.ui;

import app.util.FragmentViewUtils;

import bz.zaa.mibudsm8.MiBudsApp;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public final class AppProvider {

    /**
     * Holds one property reference named instance, which serves both as the key passed to the
     * delegate and as the name in the error message.
     */
    public static final KProperty[] PROPERTIES;

    static {
        PropertyReference0Impl property = new PropertyReference0Impl(CallableReference.NO_RECEIVER, AppProvider.class, "instance", "getInstance()Lbz/zaa/mibudsm8/MiBudsApp;", 0);
        PROPERTIES = new KProperty[]{Reflection.property0(property)};
    }

    public static MiBudsApp getApp() {
        ReadWriteProperty<Object, Object> holder = MiBudsApp.contextHolder;
        KProperty property = PROPERTIES[0];
        // getClass() throws NullPointerException if the holder is null, before the property is
        // checked.
        holder.getClass();
        Intrinsics.checkNotNullParameter(property, "property");
        // The delegate itself throws the same IllegalStateException while it is still empty.
        Object obj = holder.getValue(null, property);
        // This check also covers a delegate that returns null instead of throwing, and the message
        // it builds names the instance property.
        if (obj == null) {
            throw new IllegalStateException(FragmentViewUtils.appendTwoStrings(new StringBuilder("Property "), property.getName(), " should be initialized before get."));
        }
        return (MiBudsApp) obj;
    }

    /** Same as getApp(). */
    public static MiBudsApp getApplication() {
        return getApp();
    }
}
