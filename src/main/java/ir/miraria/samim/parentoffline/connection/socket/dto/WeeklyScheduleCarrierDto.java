package ir.miraria.samim.parentoffline.connection.socket.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Weekly schedule in nested form: each Item keeps its timing in a separate Time object.
 */
public class WeeklyScheduleCarrierDto extends BaseContentDto {
    public String section;
    public String level;
    public List<Item> weeklyScheduleItems;

    /**
     * Holds the start and finish both as numeric hour and minute and as strings, along with the
     * weekday. Nothing here keeps the two forms in agreement.
     */
    public static class Time implements Serializable {
        public int startHour;
        public int startMin;

        public int finishHour;
        public int finishMin;

        public String startTime;
        public String finishTime;
        public String weekDay;

    }

    /**
     * Java serialization of an Item also writes its Time, which works because Time implements
     * Serializable too.
     */
    public static class Item implements Serializable {
        public String uniqueGuid;
        public String bellName;
        public String teacherName;
        public String lesson;
        public Time scheduleTime;

    }
}
