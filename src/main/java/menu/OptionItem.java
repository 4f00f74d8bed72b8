package menu;

/** One choice of an option menu: its type code and the string resource of its label. */
public final class OptionItem {
    public final int type;
    public final int labelRes;

    public OptionItem(int type, int labelRes) {
        this.type = type;
        this.labelRes = labelRes;
    }
}
