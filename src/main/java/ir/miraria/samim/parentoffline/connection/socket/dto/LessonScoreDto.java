package ir.miraria.samim.parentoffline.connection.socket.dto;

/**
 * One lesson score, kept together with the maximum it is out of, as floats.
 */
public class LessonScoreDto extends BaseContentDto {
    public float score;
    public float maxScore;
    public String lessonName;
    public String weekday;
    public String date;
}
