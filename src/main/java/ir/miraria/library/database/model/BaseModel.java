/*
 * ActiveAndroid model base that adds a server guid beside the library's own row id.
 */
package ir.miraria.library.database.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.util.UUID;

/**
 * Base of the stored models: a row identified on the server by its guid, kept in column "guid".
 */
public abstract class BaseModel extends Model {

    @Column(name = "guid")
    private UUID guid;

    /**
     * ActiveAndroid builds rows loaded from the database through this no-argument constructor.
     */
    public BaseModel() {
        super();
    }

    public BaseModel(UUID id) {
        super();
        guid = id;
    }

    public UUID getGuid() {
        return guid;
    }
}
