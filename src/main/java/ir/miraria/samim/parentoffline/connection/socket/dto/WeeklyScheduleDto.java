package ir.miraria.samim.parentoffline.connection.socket.dto;

import ir.miraria.library.connection.socket.dto.BaseDto;

import java.util.List;

/**
 * Weekly schedule in flat form: each Item holds its weekday and times directly instead of in a
 * nested Time.
 */
public class WeeklyScheduleDto extends BaseContentDto {
    public String section;
    public String level;
    /**
     * The capitalized field name Items must be used as it stands wherever this field is read or
     * written.
     */
    public List<Item> Items;

    /**
     * Extends BaseDto rather than implementing Serializable as the nested-form Item does.
     */
    public static class Item extends BaseDto {
        public String uniqueGuid;
        public String bellName;
        public String teacherName;
        public String lesson;
        public String weekDay;

        public int startHour;
        public int startMin;

        public int finishHour;
        public int finishMin;

        public String startTime;
        public String finishTime;

    }
}
