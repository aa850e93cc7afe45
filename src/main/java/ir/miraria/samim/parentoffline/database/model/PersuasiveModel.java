/*
 * Maps one persuasive activity record to the ActiveAndroid table persuasive. It has the same date,
 * weekday and description columns as DisciplineModel, with persuasiveActivityItem and
 * persuasiveDecision in place of disciplineItem and pnitiveDecision.
 */
package ir.miraria.samim.parentoffline.database.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.UUID;

@Table(name = "persuasive")
public class PersuasiveModel extends BaseContentModel {
    @Column(name = "date")
    public String date;

    @Column(name = "weekday")
    public String weekday;

    @Column(name = "description")
    public String description;

    @Column(name = "persuasiveActivityItem")
    public String persuasiveActivityItem;

    @Column(name = "persuasiveDecision")
    public String persuasiveDecision;

    public PersuasiveModel(){ super(); }

    public PersuasiveModel(UUID id) {
        super(id);
    }
}
