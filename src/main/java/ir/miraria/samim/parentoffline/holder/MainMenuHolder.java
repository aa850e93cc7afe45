/*
 * Plain mutable data for one grid item; fields are public, set in the constructor and never
 * checked, so zero ids or a null activity pass through unchanged.
 */
package ir.miraria.samim.parentoffline.holder;

/**
 * One item of the main-menu grid: icon and label are resource ids; activity is the screen it
 * opens, null for items that open none, such as the student info item.
 */
public class MainMenuHolder {
    public int icon;
    public int label;
    public Class<?> activity;

    public MainMenuHolder(int icon, int label, Class<?> activity) {
        this.icon = icon;
        this.label = label;
        this.activity = activity;
    }
}
