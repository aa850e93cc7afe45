package ir.miraria.samim.parentoffline.connection.socket;

/**
 * Names of the server methods for each kind of student record, grouped as get, add, update and
 * delete. Callers should pass the constant, not a literal, because a constant's name and value can
 * differ: UpdatePersuasiveActivity holds "EditPersuasiveActivity".
 */
public interface SubscribeMethod {
    String GetStudent = "GetStudent";

    String GetAbsent = "GetAbsent";
    String AddAbsent = "AddAbsent";
    String UpdateAbsent = "UpdateAbsent";
    String DeleteAbsent = "DeleteAbsent";

    String GetDiscipline = "GetDiscipline";
    String AddDiscipline = "AddDiscipline";
    String UpdateDiscipline = "UpdateDiscipline";
    String DeleteDiscipline = "DeleteDiscipline";

    String DeletePersuasiveActivity = "DeletePersuasiveActivity";
    String AddPersuasiveActivity = "AddPersuasiveActivity";
    /**
     * The value differs from the constant's name.
     */
    String UpdatePersuasiveActivity = "EditPersuasiveActivity";
    String GetPersuasive = "GetPersuasive";

    String AddLessonScore = "AddLessonScore";
    String DeleteLessonScore = "DeleteLessonScore";
    String UpdateLessonScore = "UpdateLessonScore";
    String GetLessonScore = "GetLessonScore";

    String GetWeeklySchedule = "GetWeeklySchedule";
    String UpdateWeeklySchedule = "UpdateWeeklySchedule";
}
