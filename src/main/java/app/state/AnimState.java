package app.state;

import android.util.ArrayMap;

import app.property.AnimProperty;

/**
 * A named state of a target: the value each property takes in it and per-property flags (flag 1:
 * the value is relative to the current one).
 */
public final class AnimState {

    /** Per-property settings of a state. */
    public static final class PropertyConfig {
        public long flags;
    }

    public final Object tag;
    public final ArrayMap values = new ArrayMap();
    public final ArrayMap<AnimProperty, PropertyConfig> configs = new ArrayMap<>();

    public AnimState(Object tag) {
        this.tag = tag;
    }

    /** The settings of a property, created empty on first use. */
    public PropertyConfig getConfig(AnimProperty property) {
        PropertyConfig config = this.configs.get(property);
        if (config == null) {
            config = new PropertyConfig();
            this.configs.put(property, config);
        }
        return config;
    }

    @Override
    public String toString() {
        return "AnimState{tag=" + this.tag + ", values=" + this.values + '}';
    }
}
