package ir.miraria.samim.parentoffline.holder;

/**
 * One item of the main-menu grid. activity is null for items that open no screen, such as the
 * student info item.
 */
public class MainMenuHolder {
    public final int icon;
    public final int label;
    public final Class<?> activity;

    /**
     * @param icon     drawable resource of the item's icon
     * @param label    string resource of the item's label
     * @param activity activity started when the item is tapped, or null
     */
    public MainMenuHolder(int icon, int label, Class<?> activity) {
        this.icon = icon;
        this.label = label;
        this.activity = activity;
    }
}
