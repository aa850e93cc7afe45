/*
 * Pairs a lesson with its scores for charting, rescaling each score to a value out of 20 when
 * constructed, and supplies the scores' dates and their mean.
 */
package ir.miraria.samim.parentoffline.holder;

import java.util.ArrayList;
import java.util.List;

public class LessonChartHolder {
    public LessonHolder lesson;
    public List<LessonScoreHolder> scores;

    public LessonChartHolder(LessonHolder lesson, List<LessonScoreHolder> scores) {
        // Rescales in place: a score of 15 with maxScore 30 becomes 20 * 15 / 30 = 10. The
        // caller's holder objects are changed, so building two charts from the same list rescales
        // twice. A maxScore of 0 gives Infinity or NaN in float arithmetic.
        for (LessonScoreHolder holder : scores) {
            holder.score = 20f * holder.score / holder.maxScore;
        }

        this.lesson = lesson;
        this.scores = scores;
    }

    public List<String> getScoresDate() {
        List<String> items = new ArrayList<>();
        // Dates come out in the same order as the scores, one per score.
        for (LessonScoreHolder score : scores) {
            items.add(score.date);
        }
        return items;
    }

    public float getAvg() {
        float sum = 0;
        for (LessonScoreHolder scoreHolder : scores) {
            sum += scoreHolder.score;
        }

        // Averages the already rescaled values, so the mean is out of 20; an empty list gives 0f /
        // 0, which is NaN.
        return sum / scores.size();
    }
}
