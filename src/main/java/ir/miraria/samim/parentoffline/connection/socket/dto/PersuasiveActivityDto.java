package ir.miraria.samim.parentoffline.connection.socket.dto;

/**
 * One persuasive activity record; the weekday and date are held as plain strings.
 */
public class PersuasiveActivityDto extends BaseContentDto {
    public String persuasiveActivityItem;
    public String persuasiveDecision;
    public String description;
    public String weekday;
    public String date;
}
