/*
 * Display data for one persuasive activity record, copied from the stored model by
 * PersuasiveMapper.
 */
package ir.miraria.samim.parentoffline.holder;

public class PersuasiveHolder {
    public long id;
    public String date;
    public String weekday;
    public String description;
    public String persuasiveActivityItem;
    public String persuasiveDecision;

}
