/*
 * Turns stored weekly timetable models into display holders, singly or as a list, copying the
 * database id, lesson, section, teacher, times, weekday and bell name. A null model gives a null
 * holder, and a null list gives an empty list.
 */
package ir.miraria.samim.parentoffline.mapper;

import ir.miraria.samim.parentoffline.connection.socket.dto.WeeklyScheduleDto;
import ir.miraria.samim.parentoffline.database.model.WeeklyScheduleModel;
import ir.miraria.samim.parentoffline.holder.WeeklyScheduleHolder;

import java.util.ArrayList;
import java.util.List;

public final class WeeklyScheduleMapper {
    public static WeeklyScheduleHolder convertModelToHolder(WeeklyScheduleModel model) {
        WeeklyScheduleHolder holder = null;

        if (model != null) {
            holder = new WeeklyScheduleHolder();

            holder.id = model.getId();
            holder.lesson = model.lesson;
            holder.section = model.section;
            holder.teacherName = model.teacherName;
            holder.startTime = model.startTime;
            holder.finishTime = model.finishTime;
            // The model field is spelled weekDay; the holder uses weekday.
            holder.weekday = model.weekDay;
            holder.bellName = model.bellName;
        }

        return holder;
    }

    public static List<WeeklyScheduleHolder> convertModelToHolder(List<WeeklyScheduleModel> models) {
        List<WeeklyScheduleHolder> holders = new ArrayList<>();

        // A null list yields an empty list; a null element becomes a null entry in the result.
        if (models != null) {
            for (WeeklyScheduleModel model : models) {
                holders.add(convertModelToHolder(model));
            }
        }

        return holders;
    }

    public static WeeklyScheduleModel convertDtoToModel(WeeklyScheduleDto dto, long studentId) {
        return null;
    }
}
