/*
 * Converts student records from the server's result DTO to a database model, from model to display
 * holder, and from one model onto another. The holder joins several model fields into a display
 * name and a school line. The DTO conversion renames fields, for example firstName to name and
 * lastName to family. bindModelToModel refreshes an existing model from a newly built one while
 * keeping the target's identity. Null inputs give null results or no change, and a null list gives
 * an empty list.
 */
package ir.miraria.samim.parentoffline.mapper;

import ir.miraria.samim.parentoffline.connection.socket.dto.StudentResponsibleDto;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.holder.StudentHolder;

import java.util.ArrayList;
import java.util.List;

public final class StudentMapper {
    public static StudentHolder convertModelToHolder(StudentModel model) {
        StudentHolder holder = null;
        if (model != null) {
            holder = new StudentHolder();
            // dbId is the local database id, and guid is the model's identifier carried over from
            // the server.
            holder.dbId = model.getId();
            holder.guid = model.getGuid();
            // Name "A" and family "B" give "A B"; a null part shows as the text "null" through
            // string concatenation.
            holder.name = model.name + " " + model.family;
            holder.imageUrl = model.imageUrl;
            // School name "X" and type "Y" give "X (Y)".
            holder.detail = model.schoolName + " (" + model.schoolType + ")";
        }
        return holder;
    }

    public static List<StudentHolder> convertModelToHolder(List<StudentModel> models) {
        List<StudentHolder> studentsHolder = new ArrayList<>();

        // A null list yields an empty list; null elements map to null entries.
        if (models != null) {
            for (StudentModel model : models) {
                studentsHolder.add(convertModelToHolder(model));
            }
        }

        return studentsHolder;
    }

    public static StudentModel convertDtoToModel(StudentResponsibleDto.Result.Student dto) {
        StudentModel model = null;
        if (dto != null) {
            // Unlike the other mappers this takes no student id, because the model is the student
            // itself, keyed by the DTO guid.
            model = new StudentModel(dto.guid);
            model.name = dto.firstName;
            model.family = dto.lastName;
            // birthDate on the DTO is stored as birthDay on the model.
            model.birthDay = dto.birthDate;
            model.gender = dto.gender;
            model.imageUrl = dto.imageUrl;
            model.fatherName = dto.fatherName;
            model.code = dto.code;
            model.level = dto.level;
            model.nationalCode = dto.nationalCode;
            model.schoolCity = dto.schoolCity;
            model.schoolName = dto.schoolName;
            model.schoolType = dto.schoolType;
            model.schoolWebsite = dto.schoolWebsite;
            model.section = dto.section;
        }
        return model;
    }

    /**
     * Copies every profile field but neither id nor guid, so the target keeps its own identity
     * while taking the source's data. Nothing happens if either argument is null.
     */
    public static void bindModelToModel(StudentModel sourceModel, StudentModel targetModel) {
        if (sourceModel != null && targetModel != null) {
            targetModel.name = sourceModel.name;
            targetModel.family = sourceModel.family;
            targetModel.birthDay = sourceModel.birthDay;
            targetModel.gender = sourceModel.gender;
            targetModel.imageUrl = sourceModel.imageUrl;
            targetModel.fatherName = sourceModel.fatherName;
            targetModel.code = sourceModel.code;
            targetModel.level = sourceModel.level;
            targetModel.nationalCode = sourceModel.nationalCode;
            targetModel.schoolCity = sourceModel.schoolCity;
            targetModel.schoolName = sourceModel.schoolName;
            targetModel.schoolType = sourceModel.schoolType;
            targetModel.schoolWebsite = sourceModel.schoolWebsite;
            targetModel.section = sourceModel.section;
        }
    }
}
