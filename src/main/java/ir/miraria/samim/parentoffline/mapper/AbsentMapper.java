/*
 * Converts absence records from socket DTO to database model and from model to UI holder. Model to
 * holder copies the display fields plus the database id. DTO to model builds a model keyed by the
 * DTO's guid and tags it with the owning student's id. A null input gives null, and a null list
 * gives an empty list.
 */
package ir.miraria.samim.parentoffline.mapper;

import ir.miraria.samim.parentoffline.connection.socket.dto.AbsentDto;
import ir.miraria.samim.parentoffline.database.model.AbsentModel;
import ir.miraria.samim.parentoffline.holder.AbsentHolder;

import java.util.ArrayList;
import java.util.List;

public final class AbsentMapper {
    public static AbsentHolder convertModelToHolder(AbsentModel model) {
        AbsentHolder holder = null;
        if (model != null) {
            holder = new AbsentHolder();

            holder.id = model.getId();
            holder.date = model.date;
            holder.weekday = model.weekday;
            holder.pnitiveDecision = model.pnitiveDecision;
            holder.absentItem = model.absentItem;
            holder.isPleadable = model.isPleadable;
            holder.absentLength = model.absentLength;
        }

        return holder;
    }

    public static List<AbsentHolder> convertModelToHolder(List<AbsentModel> models) {
        List<AbsentHolder> holders = new ArrayList<>();

        // A null list yields an empty list, but null elements inside a list become null entries
        // instead of being skipped.
        if (models != null) {
            for (AbsentModel absentModel : models) {
                holders.add(convertModelToHolder(absentModel));
            }
        }

        return holders;
    }

    public static AbsentModel convertDtoToModel(AbsentDto dto, long studentId) {
        AbsentModel model = null;
        if (dto != null) {
            // The model is created from the DTO's guid. publishDate is stored on the model but
            // never carried into the holder.
            model = new AbsentModel(dto.guid);

            model.date = dto.date;
            model.weekday = dto.weekday;
            model.isPleadable = dto.isPleadable;
            model.absentLength = dto.absentLength;
            model.absentItem = dto.absentItem;
            model.pnitiveDecision = dto.pnitiveDecision;
            model.publishDate = dto.publishDate;

            // studentId comes from the caller, not the DTO, so the record is tied to whichever
            // student the caller passes.
            model.studentId = studentId;
        }

        return model;
    }
}
