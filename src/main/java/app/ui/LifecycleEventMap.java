/*
 * At class load, builds a table that maps each Lifecycle.Event ordinal to a case index from 1 to
 * 7, which switch statements over lifecycle events can use.
 */
package app.ui;

import androidx.lifecycle.Lifecycle;

public abstract class LifecycleEventMap {

    // Maps each lifecycle event's ordinal to its switch case index
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        // The table is sized to the event count at run time, so any event not assigned below keeps
        // the default 0.
        int[] indices = new int[Lifecycle.Event.values().length];
        // Each assignment catches NoSuchFieldError, so a Lifecycle library that lacks one of these
        // constants still lets the class load and leaves that slot at 0, while a switch on ON_STOP
        // reads 4.
        try {
            indices[Lifecycle.Event.ON_START.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Lifecycle.Event.ON_CREATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Lifecycle.Event.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Lifecycle.Event.ON_STOP.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Lifecycle.Event.ON_PAUSE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Lifecycle.Event.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            indices[Lifecycle.Event.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = indices;
    }

}
