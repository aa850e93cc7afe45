/*
 * Maps one absence record to the ActiveAndroid table absent, with each annotated field stored as a
 * column. The student link and publish date come from BaseContentModel. The date, weekday and
 * length are stored as plain text.
 */
package ir.miraria.samim.parentoffline.database.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.UUID;

@Table(name = "absent")
public class AbsentModel extends BaseContentModel {

    @Column(name = "date")
    public String date;

    @Column(name = "weekday")
    public String weekday;

    @Column(name = "absentItem")
    public String absentItem;

    @Column(name = "isPleadable")
    public boolean isPleadable;

    @Column(name = "pnitiveDecision")
    public String pnitiveDecision;

    @Column(name = "absentLength")
    public String absentLength;

    public AbsentModel(){ super(); }

    public AbsentModel(UUID id) {
        super(id);
    }
}
