/*
 * View model that owns the loaders collection and empties it when b() runs. The static factory
 * used to create it is built with argument 2.
 */
package app.loader;

import androidx.lifecycle.g0_2;

import app.collection.CommandProcessor;
import app.factory.ViewModelFactory;
import app.util.FragmentViewUtils;

public final class LoaderViewModel extends g0_2 {
    public static final ViewModelFactory factory = new ViewModelFactory(2);
    public final CommandProcessor loaders = new CommandProcessor();

    @Override
    public final void b() {
        CommandProcessor loaderArray = this.loaders;
        int size = loaderArray.size;
        if (size > 0) {
            Object first = loaderArray.values[0];
            FragmentViewUtils.throwIfNonNullCast(first);
            throw null;
        }
        // Each slot up to size is nulled so no released entries stay referenced, and then the
        // count is reset to 0.
        Object[] values = loaderArray.values;
        int i;
        for(i = 0; i < size; ++i) {
            values[i] = null;
        }

        loaderArray.size = 0;
    }
}
