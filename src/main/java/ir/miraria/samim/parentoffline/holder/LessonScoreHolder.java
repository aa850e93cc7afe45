/*
 * One score together with its maximum; LessonChartHolder overwrites score with its value out of
 * 20.
 */
package ir.miraria.samim.parentoffline.holder;

public class LessonScoreHolder {
    public long id;
    public String date;
    public float score;
    public float maxScore;
    public String weekday;
}
