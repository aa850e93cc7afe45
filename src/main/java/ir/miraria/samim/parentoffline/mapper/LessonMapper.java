/*
 * Wraps lesson name strings in LessonHolder objects, one at a time or a whole list; a null list
 * gives an empty list, and a null name gives a holder whose name is null.
 */
package ir.miraria.samim.parentoffline.mapper;

import ir.miraria.samim.parentoffline.holder.LessonHolder;

import java.util.ArrayList;
import java.util.List;

public final class LessonMapper {
    public static LessonHolder createHolder(String name) {
        LessonHolder h = new LessonHolder();
        h.name = name;
        return h;
    }

    public static List<LessonHolder> createHolder(List<String> lessons) {
        List<LessonHolder> lessonHolders = new ArrayList<>();
        if (lessons != null) {
            for (String lesson : lessons) {
                lessonHolders.add(createHolder(lesson));
            }
        }
        return lessonHolders;
    }
}
