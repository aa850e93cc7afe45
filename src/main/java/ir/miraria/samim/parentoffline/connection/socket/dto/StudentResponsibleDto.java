package ir.miraria.samim.parentoffline.connection.socket.dto;

import ir.miraria.library.connection.socket.dto.BaseDto;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

/**
 * The outer class adds no fields of its own; only the Result carries data, as a list of students.
 */
public class StudentResponsibleDto extends BaseDto {

    public static final class Result extends BaseDto.Result {
        public List<Student> students;

        /**
         * Serializable, so a student can be stored in an Intent extra or a Bundle. Every field is
         * a UUID, a String or a boolean, all of which serialize. The school details are flat
         * strings on each student.
         */
        public static final class Student implements Serializable {
            public UUID guid;
            public String nationalCode;
            public String code;
            public String firstName;
            public String lastName;
            public String fatherName;
            public String imageUrl;
            public String schoolName;
            public String schoolCity;
            public String schoolWebsite;
            public String schoolType;
            public String section;
            public String level;
            public boolean gender;
            public String birthDate;
        }
    }
}
