package ir.miraria.samim.parentoffline.connection.socket.dto;

/**
 * One discipline record; the weekday and date are held as plain strings.
 */
public class DisciplineDto extends BaseContentDto {
    public String disciplineItem;
    public String description;
    public String pnitiveDecision;
    public String weekday;
    public String date;

}
