/*
 * One period in the weekly timetable for display, copied field by field by WeeklyScheduleMapper,
 * with weekday taken from the model's weekDay.
 */
package ir.miraria.samim.parentoffline.holder;

public class WeeklyScheduleHolder {
    public long id;
    public String lesson;
    public String section;
    public String teacherName;
    public String startTime;
    public String finishTime;
    public String weekday;
    public String bellName;
}
