/*
 * Converts discipline records from socket DTO to database model and from model to UI holder. The
 * holder gets the database id and display fields. The model is keyed by the DTO's guid, keeps its
 * publishDate, and is tagged with the caller's student id. A null single input returns null, and a
 * null list returns an empty list.
 */
package ir.miraria.samim.parentoffline.mapper;

import ir.miraria.samim.parentoffline.connection.socket.dto.DisciplineDto;
import ir.miraria.samim.parentoffline.database.model.DisciplineModel;
import ir.miraria.samim.parentoffline.holder.DisciplineHolder;

import java.util.ArrayList;
import java.util.List;

public final class DisciplineMapper {
    public static DisciplineHolder convertModelToHolder(DisciplineModel model) {
        DisciplineHolder holder = null;

        if (model != null) {
            holder = new DisciplineHolder();
            holder.id = model.getId();
            holder.date = model.date;
            holder.weekday = model.weekday;
            holder.pnitiveDecision = model.pnitiveDecision;
            holder.disciplineItem = model.disciplineItem;
            holder.description = model.description;
        }

        return holder;
    }

    public static List<DisciplineHolder> convertModelToHolder(List<DisciplineModel> models) {
        List<DisciplineHolder> holders = new ArrayList<>();

        // A null list yields an empty list; a null element maps to a null entry in the result.
        if (models != null) {
            for (DisciplineModel model : models) {
                holders.add(convertModelToHolder(model));
            }
        }

        return holders;
    }

    public static DisciplineModel convertDtoToModel(DisciplineDto dto, long studentId) {
        DisciplineModel model = null;
        if (dto != null) {
            // Identity comes from the DTO guid; the database id read by convertModelToHolder is
            // not set here.
            model = new DisciplineModel(dto.guid);
            model.date = dto.date;
            model.weekday = dto.weekday;
            model.description = dto.description;
            model.disciplineItem = dto.disciplineItem;
            model.pnitiveDecision = dto.pnitiveDecision;
            model.publishDate = dto.publishDate;
            // The owning student is given by the caller, because the DTO does not carry it.
            model.studentId = studentId;
        }
        return model;
    }
}
