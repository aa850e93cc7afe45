/*
 * Mutable display data for one absence record, filled by AbsentMapper from the stored model.
 */
package ir.miraria.samim.parentoffline.holder;

public class AbsentHolder {
    public long id;
    public String date;
    public String weekday;
    public String pnitiveDecision;
    public boolean isPleadable;
    public String absentItem;
    public String absentLength;
}
