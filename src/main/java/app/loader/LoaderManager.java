/*
 * Loader manager tied to a lifecycle owner. The constructor gets a LoaderViewModel from the given
 * store through a provider built with that model's factory. The lookup key is the default
 * ViewModelProvider key plus the class's canonical name. toString renders the identity hashes of
 * the manager and its owner for debugging.
 */
package app.loader;

import androidx.lifecycle.A_2;
import androidx.lifecycle.k0_2;

import app.util.AutoAncStore;

public final class LoaderManager extends LoaderBase {
    public final A_2 owner;

    public LoaderManager(A_2 owner, k0_2 store) {
        super();
        this.owner = owner;
        AutoAncStore provider = new AutoAncStore(store, LoaderViewModel.factory);
        // Local and anonymous classes have no canonical name, so no key could be formed for them.
        String canonicalName = LoaderViewModel.class.getCanonicalName();
        if(canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        LoaderViewModel viewModel = (LoaderViewModel) provider.get(LoaderViewModel.class,
                "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(128);
        builder.append("LoaderManager{");
        builder.append(Integer.toHexString(System.identityHashCode(this)));
        builder.append(" in ");
        // The output looks like "LoaderManager{1a2b in Owner{3c4d}}". A null owner gives
        // "LoaderManager{1a2b in null}}".
        Object host = this.owner;
        String suffix = "null";
        if(host == null) {
        }
        else {
            Class hostClass = host.getClass();
            String name = hostClass.getSimpleName();
            // An anonymous class has an empty simple name. It falls back to the binary name after
            // its last '.', so "com.x.Outer$1" becomes "Outer$1".
            if(name.length() <= 0) {
                name = hostClass.getName();
                int dot = name.lastIndexOf(46);
                if(dot > 0) {
                    name = name.substring(dot + 1);
                }
            }

            builder.append(name);
            builder.append('{');
            suffix = Integer.toHexString(System.identityHashCode(host));
        }

        builder.append(suffix);
        builder.append("}}");
        return builder.toString();
    }
}
