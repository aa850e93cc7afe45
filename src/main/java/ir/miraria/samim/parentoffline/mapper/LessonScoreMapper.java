/*
 * Converts lesson scores from socket DTO to database model and from model to UI holder. The holder
 * keeps the raw score and maxScore; rescaling to a value out of 20 is done later by
 * LessonChartHolder. lessonName and publishDate reach the model but not the holder. Null inputs
 * give null, and a null list gives an empty list.
 */
package ir.miraria.samim.parentoffline.mapper;

import ir.miraria.samim.parentoffline.connection.socket.dto.LessonScoreDto;
import ir.miraria.samim.parentoffline.database.model.LessonScoreModel;
import ir.miraria.samim.parentoffline.holder.LessonScoreHolder;

import java.util.ArrayList;
import java.util.List;

public final class LessonScoreMapper {
    public static LessonScoreHolder convertHolder(LessonScoreModel model) {
        LessonScoreHolder holder = null;

        if (model != null) {
            holder = new LessonScoreHolder();
            holder.id = model.getId();
            holder.date = model.date;
            // Copies the raw score; for example 15 stays 15 here even when maxScore is 30.
            holder.score = model.score;
            holder.weekday = model.weekday;
            holder.maxScore = model.maxScore;
        }

        return holder;
    }

    public static List<LessonScoreHolder> convertHolder(List<LessonScoreModel> models) {
        List<LessonScoreHolder> lessonScoreHolders = new ArrayList<>();

        // A null list yields an empty list; null elements become null entries.
        if (models != null) {
            for (LessonScoreModel model : models) {
                lessonScoreHolders.add(convertHolder(model));
            }
        }

        return lessonScoreHolders;
    }

    public static LessonScoreModel convertDtoToModel(LessonScoreDto dto, long studentId) {
        LessonScoreModel model = null;

        if (dto != null) {
            // The model is keyed by the DTO guid and tagged with the caller's studentId, since the
            // DTO does not carry the student.
            model = new LessonScoreModel(dto.guid);
            model.date = dto.date;
            model.lessonName = dto.lessonName;
            model.score = dto.score;
            model.weekday = dto.weekday;
            model.publishDate = dto.publishDate;
            model.maxScore = dto.maxScore;
            model.studentId = studentId;
        }

        return model;
    }
}
