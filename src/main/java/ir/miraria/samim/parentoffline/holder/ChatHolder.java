/*
 * Mutable fields for one chat message, with a no-argument constructor that leaves every field at
 * its default.
 */
package ir.miraria.samim.parentoffline.holder;

public class ChatHolder {
    public long id;
    public long recieverId;
    public String message;
    public long state;
    public String time;
    public String date;
    public boolean isRead;
    public boolean isLeft;

    public ChatHolder() {
    }
}
