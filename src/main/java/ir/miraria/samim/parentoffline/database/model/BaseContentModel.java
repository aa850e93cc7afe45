/*
 * Shared base for per-student content tables. Its two annotated fields become the studentId and
 * publishDate columns in the table of every model that extends this class.
 */
package ir.miraria.samim.parentoffline.database.model;

import com.activeandroid.annotation.Column;

import ir.miraria.library.database.model.BaseModel;

import java.util.Date;
import java.util.UUID;

public abstract class BaseContentModel
        extends BaseModel {

    @Column(name = "studentId")
    public long studentId;

    @Column(name = "publishDate")
    public Date publishDate;

    public BaseContentModel(){ super(); }

    public BaseContentModel(UUID id){
        super(id);
    }
}
