/*
 * Exercises Db's static tables against the app's database under Robolectric. Inserting a student
 * whose guid is already stored must update that row in place. The per-student selects must return
 * only that student's rows, sorted by date in the requested order. Db.Lesson.select must give each
 * lesson name once. The helpers build bare models with a random guid and only the fields the
 * checks read.
 */
package ir.miraria.samim.parentoffline.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ir.miraria.library.database.model.OrderType;
import ir.miraria.samim.parentoffline.database.model.AbsentModel;
import ir.miraria.samim.parentoffline.database.model.DisciplineModel;
import ir.miraria.samim.parentoffline.database.model.LessonScoreModel;
import ir.miraria.samim.parentoffline.database.model.PersuasiveModel;
import ir.miraria.samim.parentoffline.database.model.StudentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Rules of Db over the app's models, in the database AppSamim opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DbTest {
    private static StudentModel student(UUID guid, String name) {
        StudentModel student = new StudentModel(guid);
        student.name = name;
        return student;
    }

    private static LessonScoreModel lesson(long studentId, String lessonName, String date) {
        LessonScoreModel model = new LessonScoreModel(UUID.randomUUID());
        model.studentId = studentId;
        model.lessonName = lessonName;
        model.date = date;
        return model;
    }

    private static void assertOrdered(Function<OrderType, List<String>> select) {
        // Dates are yyyy/MM/dd strings with zero-padded parts, so sorting the strings gives date
        // order; for example, 1403/07/17 comes before 1403/08/02.
        assertEquals(Arrays.asList("1403/07/05", "1403/07/17", "1403/08/02"), select.apply(OrderType.ASC));
        assertEquals(Arrays.asList("1403/08/02", "1403/07/17", "1403/07/05"), select.apply(OrderType.DESC));
    }

    private static <T> List<String> dates(List<T> rows, Function<T, String> date) {
        // Keeps the order of the rows, so the assertion checks the order Db returned.
        return rows.stream().map(date).collect(Collectors.toList());
    }

    @Test
    public void studentInsertKeepsOneRowPerGuid() {
        UUID guid = UUID.randomUUID();
        assertTrue(Db.Student.insert(student(guid, "علی")));
        // The Id from the first insert is kept to prove that the second insert reuses it.
        long id = Db.Student.select(guid).getId();

        // A second insert with the same guid and a new name still reports true. One row remains,
        // with the same Id and the new name, so the insert updated the row rather than adding one.
        assertTrue(Db.Student.insert(student(guid, "رضا")));
        assertEquals(1, Db.Student.selectAll().size());
        assertEquals(id, (long) Db.Student.select(guid).getId());
        assertEquals("رضا", Db.Student.select(id).name);
    }

    @Test
    public void selectsGiveTheStudentsRowsInTheOrderAskedAndItsDistinctLessons() {
        // Stored out of order, plus rows of another student and another lesson.
        for (String date : new String[]{"1403/07/17", "1403/08/02", "1403/07/05"}) {
            // Inserted in the order 07/17, 08/02, 07/05. Neither this order nor its reverse
            // matches ASC or DESC, so a select that ignores the order fails.
            AbsentModel absent = new AbsentModel(UUID.randomUUID());
            DisciplineModel discipline = new DisciplineModel(UUID.randomUUID());
            PersuasiveModel persuasive = new PersuasiveModel(UUID.randomUUID());
            // The chained assignment gives all three models student 1, and the next line gives
            // them the same date.
            absent.studentId = discipline.studentId = persuasive.studentId = 1;
            absent.date = discipline.date = persuasive.date = date;
            // && stops at the first insert that reports false, and assertTrue then fails the test.
            assertTrue(Db.Absent.insert(absent) && Db.Discipline.insert(discipline)
                    && Db.Persuasive.insert(persuasive) && Db.LessonScore.insert(lesson(1, "ریاضی", date)));
        }
        AbsentModel other = new AbsentModel(UUID.randomUUID());
        other.studentId = 2;
        other.date = "1403/07/10";
        // Student 2's absence and lesson must stay out of student 1's selects. Student 1's "علوم"
        // score must stay out of the "ریاضی" scores but still count among the lessons.
        assertTrue(Db.Absent.insert(other) && Db.LessonScore.insert(lesson(1, "علوم", "1403/07/10"))
                && Db.LessonScore.insert(lesson(2, "عربی", "1403/07/10")));

        assertOrdered(o -> dates(Db.Absent.select(1, o), m -> m.date));
        assertOrdered(o -> dates(Db.Discipline.select(1, o), m -> m.date));
        assertOrdered(o -> dates(Db.Persuasive.select(1, o), m -> m.date));
        assertOrdered(o -> dates(Db.LessonScore.select(1, "ریاضی", o), m -> m.date));
        List<String> lessons = Db.Lesson.select(1);
        // Three "ریاضی" score rows and one "علوم" row give two names, so duplicates are collapsed.
        // The comparison uses sets because the lesson order is not checked.
        assertEquals(2, lessons.size());
        assertEquals(new HashSet<>(Arrays.asList("ریاضی", "علوم")), new HashSet<>(lessons));
    }
}
