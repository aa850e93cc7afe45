/*
 * Maps one timetable slot to the ActiveAndroid table weeklySchedule. Start and finish times are
 * kept twice, once as text in startTime and finishTime and once as int hour and minute columns. A
 * slot from 7:30 to 9:00 would hold startHour 7, startMin 30, finishHour 9 and finishMin 0.
 * Nothing here keeps the two forms in step.
 */
package ir.miraria.samim.parentoffline.database.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.UUID;

@Table(name = "weeklySchedule")
public class WeeklyScheduleModel extends BaseContentModel {
    @Column(name = "lesson")
    public String lesson;

    @Column(name = "weekDay")
    public String weekDay;

    @Column(name = "startTime")
    public String startTime;

    @Column(name = "finishTime")
    public String finishTime;

    @Column(name = "finishHour")
    public int finishHour;

    @Column(name = "finishMin")
    public int finishMin;

    @Column(name = "startHour")
    public int startHour;

    @Column(name = "startMin")
    public int startMin;

    @Column(name = "level")
    public String level;

    @Column(name = "section")
    public String section;

    @Column(name = "teacherName")
    public String teacherName;

    @Column(name = "bellName")
    public String bellName;

    public WeeklyScheduleModel(){ super(); }

    public WeeklyScheduleModel(UUID id) {
        super(id);
    }
}
