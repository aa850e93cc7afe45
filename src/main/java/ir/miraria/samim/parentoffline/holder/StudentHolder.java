/*
 * Display row for a student; StudentMapper builds name and detail from several model fields.
 */
package ir.miraria.samim.parentoffline.holder;

import java.util.UUID;

public class StudentHolder {
    public UUID guid;
    public long dbId;
    public String name;
    public String detail;
    public String imageUrl;
}
