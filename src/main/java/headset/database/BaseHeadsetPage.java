package headset.database;

import java.util.List;

/**
 * One supported headset model in one colour: its ids, names and feature string, plus the pictures
 * and texts that describe it.
 */
public abstract class BaseHeadsetPage {
    /** Catalog number of the variant. */
    public final int id;
    public final String name;
    public final String codename;
    /** Device id as the earbuds report it (hex), cached per address under "saved". */
    public final String modelId;
    /** 24 flag characters, one per feature, '1' when supported. */
    public final String feature;
    public final String vidHex;
    public final String pidHex;
    public final int vid;
    public final int pid;
    public final int colorType;

    protected BaseHeadsetPage(int id, String name, String codename, String modelId, String feature, String vidHex, String pidHex,
            int vid, int pid, int colorType) {
        this.id = id;
        this.name = name;
        this.codename = codename;
        this.modelId = modelId;
        this.feature = feature;
        this.vidHex = vidHex;
        this.pidHex = pidHex;
        this.vid = vid;
        this.pid = pid;
        this.colorType = colorType;
    }

    /** Other names the earbuds may advertise. */
    public abstract List<String> getNotes();

    public abstract int getIconResId();

    /** "China", "Global" or "All". */
    public abstract String getRegion();

    /** Asset path of the model's reset instructions. */
    public abstract String getResetConfigPath();

    public abstract int getTitleResId();

    public abstract int getBadgeResId();

    public abstract int getPhotoResId();
}
