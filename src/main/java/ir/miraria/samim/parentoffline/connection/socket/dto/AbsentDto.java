/*
 * One absence record with a student's fields; the day, date and length are strings, not parsed
 * values.
 */
package ir.miraria.samim.parentoffline.connection.socket.dto;

public class AbsentDto extends BaseContentDto {
    public String absentItem;
    public String pnitiveDecision;
    public String weekday;
    public String date;
    public String absentLength;
    public boolean isPleadable;
}
