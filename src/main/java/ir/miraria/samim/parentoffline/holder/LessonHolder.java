/*
 * Holds only a lesson name, built from a plain string by LessonMapper.
 */
package ir.miraria.samim.parentoffline.holder;

public class LessonHolder {
    public String name;
}
