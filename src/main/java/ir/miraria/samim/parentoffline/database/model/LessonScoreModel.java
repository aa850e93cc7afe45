/*
 * Maps one lesson score to the ActiveAndroid table lessonScore. Both score and maxScore are
 * floats, so a mark such as 17.5 out of 20 fits, and nothing here checks score against maxScore.
 */
package ir.miraria.samim.parentoffline.database.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.UUID;

@Table(name = "lessonScore")
public class LessonScoreModel extends BaseContentModel {

    @Column(name = "date")
    public String date;

    @Column(name = "weekday")
    public String weekday;

    @Column(name = "lessonName")
    public String lessonName;

    @Column(name = "score")
    public float score;

    @Column(name = "maxScore")
    public float maxScore;

    public LessonScoreModel(){ super(); }

    public LessonScoreModel(UUID id) {
        super(id);
    }
}
