package menu;

import java.util.ArrayList;

/** The choices of an option menu, in display order. */
public final class OptionList extends ArrayList<OptionItem> {
    public static final int DEFAULT_FLAG = 0;
}
