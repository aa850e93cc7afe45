/*
 * Display data for one discipline record, copied from the stored model by DisciplineMapper.
 */
package ir.miraria.samim.parentoffline.holder;

public class DisciplineHolder {
    public long id;
    public String date;
    public String weekday;
    public String disciplineItem;
    public String description;
    public String pnitiveDecision;
}
