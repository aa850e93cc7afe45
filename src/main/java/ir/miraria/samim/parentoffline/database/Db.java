/*
 * Groups static persistence helpers for per-student school records, one nested class per record
 * kind, built on ActiveAndroid's Select and Delete query builders and on model save and load. Rows
 * are filtered by studentId, and single records are matched by their guid. Most write helpers
 * catch any exception, log its message only when AppConfig.DEBUG is set, and report success as a
 * boolean, while every select helper lets exceptions reach the caller. Updates find the stored row
 * by guid, copy a fixed set of fields onto it and save it. Student.insert acts as an upsert by
 * calling Student.select with the incoming guid first.
 */
package ir.miraria.samim.parentoffline.database;

import android.database.Cursor;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import ir.miraria.library.application.AppConfig;
import ir.miraria.library.database.DbBase;
import ir.miraria.library.database.model.OrderType;
import ir.miraria.samim.parentoffline.database.model.AbsentModel;
import ir.miraria.samim.parentoffline.database.model.DisciplineModel;
import ir.miraria.samim.parentoffline.database.model.LessonScoreModel;
import ir.miraria.samim.parentoffline.database.model.PersuasiveModel;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.database.model.WeeklyScheduleModel;
import ir.miraria.samim.parentoffline.mapper.StudentMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Abstract and made only of static nested classes, so callers use it as a namespace, for example
 * Db.Absent.select(studentId, order); nothing here needs an instance.
 */
public abstract class Db extends DbBase {

    public static final class WeeklySchedule {

        /**
         * Returns false instead of throwing when save fails, so the caller must check the result
         * to know whether the schedule row was stored.
         */
        public static boolean insert(WeeklyScheduleModel weeklyScheduleModel) {
            try {
                weeklyScheduleModel.save();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Insert [WeeklySchedule] problem: " + e.getMessage());
                return false;
            }
        }

        /**
         * Removes every schedule row of the student at once; unlike the other delete helpers it
         * has no try/catch and returns nothing, so a database error propagates to the caller.
         */
        public static void delete(long studentId) {
            new Delete().from(WeeklyScheduleModel.class)
                    .where("studentId = ?", studentId)
                    .execute();
        }

        /**
         * All spaces are stripped from weekDay before matching, so an argument "a b" matches a
         * stored "ab" but never a stored "a b"; a null weekDay throws NullPointerException here,
         * and no order is requested.
         */
        public static List<WeeklyScheduleModel> select(long studentId, String weekDay) {
            return new Select().from(WeeklyScheduleModel.class)
                    .where("studentId=? AND weekDay=?",
                            studentId, weekDay.replace(" ", ""))
                    .execute();
        }
    }

    public static final class Lesson {

        // Distinct lesson names recorded in the scores of the given student
        public static List<String> select(long studentId) {
            // Built up from the cursor and returned as is, so a student with no scores gets an
            // empty list, never null.
            List<String> lessonList = new ArrayList<>();
            // studentId is a long, so concatenating it yields only digits and an optional minus
            // sign. DISTINCT makes three score rows sharing one lesson name produce a single
            // entry.
            String preQuery = "SELECT DISTINCT [lessonName] " +
                    "FROM [lessonScore] " +
                    "WHERE [studentId]=" + studentId;
            Cursor cursor = Cache.openDatabase().rawQuery(preQuery, null);

            // moveToFirst is false on an empty result, which skips the loop entirely instead of
            // reading from an invalid row.
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is the only selected column, lessonName.
                    lessonList.add(cursor.getString(0));

                } while (cursor.moveToNext());
            }

            // The cursor is closed before returning so the underlying database resources are
            // released on the normal path.
            cursor.close();
            return lessonList;
        }
    }

    public static final class Persuasive {

        public static boolean insert(PersuasiveModel persuasiveActivityModel) {
            try {
                persuasiveActivityModel.save();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Insert [Persuasive] problem: " + e.getMessage());
                return false;
            }
        }

        /**
         * OrderType's toString text is appended verbatim after the date column, so that string
         * alone sets the sort direction of the returned list.
         */
        public static List<PersuasiveModel> select(long studentId, OrderType dateSort) {
            return new Select().from(PersuasiveModel.class)
                    .where("studentId=?", studentId)
                    .orderBy("date " + dateSort.toString())
                    .execute();
        }

        /**
         * Matches by both student and guid, so a guid belonging to another student deletes
         * nothing. The result is true whenever no exception occurs, even if no row matched.
         */
        public static boolean delete(long studentId, UUID persuasiveId) {
            try {
                new Delete().from(PersuasiveModel.class)
                        .where("studentId=?", studentId)
                        .where("guid=?", persuasiveId)
                        .execute();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Delete [PersuasiveModel] problem: " + e.getMessage());
                return false;
            }
        }

        /**
         * When no row has the model's guid, executeSingle returns null and getId throws; the catch
         * turns that into false, so update never creates a row.
         */
        public static boolean update(PersuasiveModel model) {
            try {
                long id = new Select().from(PersuasiveModel.class)
                        .where("guid=?", model.getGuid()).executeSingle()
                        .getId();
                // The stored entity is reloaded by id and edited instead of saving the passed
                // model, so fields not copied below, such as studentId and guid, keep their stored
                // values.
                PersuasiveModel entity = PersuasiveModel.load(PersuasiveModel.class, id);
                entity.date = model.date;
                entity.weekday = model.weekday;
                entity.description = model.description;
                entity.persuasiveActivityItem = model.persuasiveActivityItem;
                entity.persuasiveDecision = model.persuasiveDecision;
                entity.publishDate = model.publishDate;
                entity.save();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Update [PersuasiveModel] problem: " + e.getMessage());
                return false;
            }
        }

        /**
         * Clears all persuasive rows of one student; true means the statement ran, not that any
         * rows existed.
         */
        public static boolean deleteAll(long studentId) {
            try {
                new Delete().from(PersuasiveModel.class)
                        .where("studentId=?", studentId)
                        .execute();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > deleteAll [PersuasiveModel] problem: " + e.getMessage());
                return false;
            }
        }
    }

    public static final class Absent {

        public static boolean insert(AbsentModel absentModel) {
            try {
                absentModel.save();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Insert [Absent] problem" + e.getMessage());
                return false;
            }
        }

        /**
         * Same pattern as the other date-ordered selects: rows of one student only, sorted by date
         * in the direction given by dateSort.
         */
        public static List<AbsentModel> select(long studentId, OrderType dateSort) {
            return new Select().from(AbsentModel.class)
                    .where("studentId=?", studentId)
                    .orderBy("date " + dateSort.toString())
                    .execute();
        }

        /**
         * Both the student and the absent guid must match; a non-matching pair still returns true.
         */
        public static boolean delete(long studentId, UUID absentId) {
            try {
                new Delete().from(AbsentModel.class)
                        .where("studentId=?", studentId)
                        .where("guid=?", absentId)
                        .execute();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Delete [Absent] problem: " + e.getMessage());
                return false;
            }
        }

        /**
         * A guid with no stored row makes executeSingle return null, and the resulting exception
         * is caught as false.
         */
        public static boolean update(AbsentModel model) {
            try {
                long id = new Select().from(AbsentModel.class)
                        .where("guid=?", model.getGuid()).executeSingle()
                        .getId();
                // Seven fields are copied onto the loaded row, including absentLength and
                // isPleadable; any other field of the passed model is ignored.
                AbsentModel entity = AbsentModel.load(AbsentModel.class, id);
                entity.date = model.date;
                entity.weekday = model.weekday;
                entity.absentItem = model.absentItem;
                entity.isPleadable = model.isPleadable;
                entity.pnitiveDecision = model.pnitiveDecision;
                entity.publishDate = model.publishDate;
                entity.absentLength = model.absentLength;
                entity.save();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Update [Absent] problem: " + e.getMessage());
                return false;
            }
        }

        /**
         * Removes every absent row of the student; failures are logged in debug builds and
         * reported as false.
         */
        public static boolean deleteAll(long studentId) {
            try {
                new Delete().from(AbsentModel.class)
                        .where("studentId=?", studentId)
                        .execute();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > deleteAll [AbsentModel] problem: " + e.getMessage());
                return false;
            }
        }
    }

    public static final class Discipline {

        public static boolean insert(DisciplineModel disciplineModel) {
            try {
                disciplineModel.save();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Insert [Discipline] problem" + e.getMessage());
                return false;
            }
        }

        /**
         * Returns this student's discipline rows ordered by date; an empty table gives an empty
         * result rather than an error.
         */
        public static List<DisciplineModel> select(long studentId, OrderType dateSort) {
            return new Select().from(DisciplineModel.class)
                    .where("studentId=?", studentId)
                    .orderBy("date " + dateSort.toString())
                    .execute();
        }


        /**
         * Deletes only the row whose studentId and guid both match; the deleted count is not
         * checked.
         */
        public static boolean delete(long studentId, UUID disciplineId) {
            try {
                new Delete().from(DisciplineModel.class)
                        .where("studentId=?", studentId)
                        .where("guid=?", disciplineId)
                        .execute();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Delete [Discipline] problem: " + e.getMessage());
                return false;
            }
        }

        /**
         * Bulk removal by student, for example before storing a fresh set of discipline rows
         * through insert.
         */
        public static boolean deleteAll(long studentId) {
            try {
                new Delete().from(DisciplineModel.class)
                        .where("studentId=?", studentId)
                        .execute();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > deleteAll [Discipline] problem: " + e.getMessage());
                return false;
            }
        }

        /**
         * The update fails with false rather than inserting when the guid is unknown, because the
         * lookup result is dereferenced directly.
         */
        public static boolean update(DisciplineModel model) {
            try {
                long id = new Select().from(DisciplineModel.class)
                        .where("guid=?", model.getGuid()).executeSingle()
                        .getId();
                // Editing the loaded entity keeps its database id, so save writes over the
                // existing row instead of adding a new one.
                DisciplineModel entity = DisciplineModel.load(DisciplineModel.class, id);
                entity.date = model.date;
                entity.weekday = model.weekday;
                entity.description = model.description;
                entity.disciplineItem = model.disciplineItem;
                entity.pnitiveDecision = model.pnitiveDecision;
                entity.publishDate = model.publishDate;
                entity.save();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Update [DisciplineModel] problem: " + e.getMessage());
                return false;
            }
        }
    }

    public static final class LessonScore {

        public static boolean insert(LessonScoreModel lessonScoreModel) {
            try {
                lessonScoreModel.save();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Insert [LessonScore] problem" + e.getMessage());
                return false;
            }
        }

        /**
         * lessonName is compared exactly, without the space stripping used for weekDay, so names
         * from Lesson.select can be passed back unchanged.
         */
        public static List<LessonScoreModel> select(long studentId, String lessonName, OrderType dateSort) {
            return new Select().from(LessonScoreModel.class)
                    .where("studentId=? AND lessonName=?", studentId, lessonName)
                    .orderBy("date " + dateSort.toString())
                    .execute();
        }

        /**
         * The guid is bound as a query argument together with the student id; true is returned
         * even when nothing matched.
         */
        public static boolean delete(long studentId, UUID lessonScoreId) {
            try {
                new Delete().from(LessonScoreModel.class)
                        .where("studentId=?", studentId)
                        .where("guid=?", lessonScoreId)
                        .execute();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Delete [LessonScoreModel] problem: " + e.getMessage());
                return false;
            }
        }

        public static boolean update(LessonScoreModel model) {
            try {
                long id = new Select().from(LessonScoreModel.class)
                        .where("guid=?", model.getGuid()).executeSingle()
                        .getId();
                // lessonName is among the copied fields, so an update can move a score from one
                // lesson's list to another's in later select calls.
                LessonScoreModel entity = LessonScoreModel.load(LessonScoreModel.class, id);
                entity.date = model.date;
                entity.lessonName = model.lessonName;
                entity.score = model.score;
                entity.weekday = model.weekday;
                entity.publishDate = model.publishDate;
                entity.maxScore = model.maxScore;
                entity.save();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Update [LessonScoreModel] problem: " + e.getMessage());
                return false;
            }
        }

        /**
         * Removes all scores of the student, which also empties the lesson names later returned by
         * Lesson.select.
         */
        public static boolean deleteAll(long studentId) {
            try {
                new Delete().from(LessonScoreModel.class)
                        .where("studentId=?", studentId)
                        .execute();
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > deleteAll [LessonScore] problem: " + e.getMessage());
                return false;
            }
        }
    }

    public static final class Student {

        /**
         * Upserts by guid: with no stored student the model is saved as new; otherwise the stored
         * row and the incoming model go through StudentMapper.bindModelToModel and only the stored
         * row is saved, so the passed instance itself is not written in that branch.
         */
        public static boolean insert(StudentModel studentModel) {
            try {
                StudentModel existedStudentModel = Db.Student.select(studentModel.getGuid());
                if (existedStudentModel == null) {
                    studentModel.save();
                } else {
                    StudentMapper.bindModelToModel(studentModel, existedStudentModel);
                    existedStudentModel.save();
                }
                return true;
            } catch (Exception e) {
                if (AppConfig.DEBUG)
                    Log.e(AppConfig.LOG_TAG, "SamimDatabase > Insert [Student] problem" + e.getMessage());
                return false;
            }
        }

        public static List<StudentModel> selectAll() {
            // Returns every stored student with no filter or ordering.
            return new Select().from(StudentModel.class).execute();
        }

        public static StudentModel select(long id) {
            // Id is ActiveAndroid's default primary-key column; executeSingle returns null when no
            // row has this id.
            return new Select().from(StudentModel.class).where("Id=?", id).executeSingle();
        }

        public static StudentModel select(UUID studentGuid) {
            // Returns null when no student has this guid, and insert relies on that null to choose
            // between saving a new row and updating the existing one.
            return new Select().from(StudentModel.class).where("guid=?", studentGuid).executeSingle();
        }
    }

}
