/*
 * Converts persuasive activity records from socket DTO to database model and from model to UI
 * holder. The holder receives the database id, date, weekday, description, item and decision. The
 * model is built from the DTO's guid, keeps publishDate, and is tagged with the caller's student
 * id. A null record returns null, and a null list returns an empty list.
 */
package ir.miraria.samim.parentoffline.mapper;

import ir.miraria.samim.parentoffline.connection.socket.dto.PersuasiveActivityDto;
import ir.miraria.samim.parentoffline.database.model.PersuasiveModel;
import ir.miraria.samim.parentoffline.holder.PersuasiveHolder;

import java.util.ArrayList;
import java.util.List;

public final class PersuasiveMapper {
    public static PersuasiveHolder convertModelToHolder(PersuasiveModel model) {
        PersuasiveHolder holder = null;
        if (model != null) {
            holder = new PersuasiveHolder();

            holder.id = model.getId();
            holder.date = model.date;
            holder.weekday = model.weekday;
            holder.description = model.description;
            holder.persuasiveActivityItem = model.persuasiveActivityItem;
            holder.persuasiveDecision = model.persuasiveDecision;
        }

        return holder;
    }

    public static List<PersuasiveHolder> convertModelToHolder(List<PersuasiveModel> models) {
        List<PersuasiveHolder> holders = new ArrayList<>();

        // A null list yields an empty list; a null element becomes a null entry, not a skipped
        // one.
        if (models != null) {
            for (PersuasiveModel model : models) {
                holders.add(convertModelToHolder(model));
            }
        }

        return holders;
    }

    public static PersuasiveModel convertDtoToModel(PersuasiveActivityDto dto, long studentId) {
        PersuasiveModel model = null;
        if (dto != null) {
            // Identity comes from the DTO guid; publishDate is stored on the model but has no
            // field on the holder.
            model = new PersuasiveModel(dto.guid);
            model.date = dto.date;
            model.weekday = dto.weekday;
            model.description = dto.description;
            model.persuasiveActivityItem = dto.persuasiveActivityItem;
            model.persuasiveDecision = dto.persuasiveDecision;
            model.publishDate = dto.publishDate;

            // The student link is supplied by the caller, not read from the DTO.
            model.studentId = studentId;
        }
        return model;
    }
}
