package app.ui;

import app.util.FragmentViewUtils;

import bz.zaa.mibudsm8.MiBudsApp;

import app.collections.j_2;
import app.collections.q_2;

import k3.e_2;

public final class AppProvider {

    public static final e_2[] PROPERTIES;

    static {
        j_2 property = new j_2(f3.a.e, AppProvider.class, "instance", "getInstance()Lbz/zaa/mibudsm8/MiBudsApp;", 0);
        q_2.a.getClass();
        PROPERTIES = new e_2[]{property};
    }

    /**
     * Throws IllegalStateException naming the property when the holder is still empty, so call
     * only after the app instance is stored.
     */
    public static MiBudsApp getApp() {
        g3.a holder = MiBudsApp.contextHolder;
        e_2 property = PROPERTIES[0];
        holder.getClass();
        R1.c_2.j(property, "property");
        Object obj = holder.a;
        if (obj == null) {
            throw new IllegalStateException(FragmentViewUtils.appendTwoStrings(new StringBuilder("Property "), ((f3.b_2) property).h, " should be initialized before get."));
        }
        return (MiBudsApp) obj;
    }
}
