package menu;

/** One row of a simple list: a title, a subtitle and an icon resource. */
public final class ListItem {
    public final String title;
    public final String subtitle;
    public final int iconRes;

    public ListItem(String title, String subtitle, int iconRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
    }
}
