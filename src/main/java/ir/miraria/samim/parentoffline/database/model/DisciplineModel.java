/*
 * Maps one discipline record for a student to the ActiveAndroid table discipline.
 * DisciplineFragment lists these rows after DisciplineMapper turns them into holders. The date and
 * weekday are stored as text.
 */
package ir.miraria.samim.parentoffline.database.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.UUID;

@Table(name = "discipline")
public class DisciplineModel extends BaseContentModel {

    @Column(name = "date")
    public String date;

    @Column(name = "weekday")
    public String weekday;

    @Column(name = "description")
    public String description;

    @Column(name = "disciplineItem")
    public String disciplineItem;

    @Column(name = "pnitiveDecision")
    public String pnitiveDecision;

    public DisciplineModel(){ super(); }

    public DisciplineModel(UUID id) {
        super(id);
    }
}
