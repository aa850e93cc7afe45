/*
 * ActiveAndroid row holding the activation. ActivationActivity writes it, and App and
 * NetworkService read it.
 */
package ir.miraria.library.database.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * The activation of this installation: the user's credentials and until when the activation holds.
 * Only one row is stored.
 */
@Table(name = "userSetting")
public class UserSettingModel extends BaseModel {

    @Column(name = "username")
    public String username;

    @Column(name = "password")
    public String password;

    @Column(name = "expireDate")
    public Date expireDate;

    /**
     * Set by NetworkService when the server refuses the stored credentials with certain issues;
     * App.isExpired then reports expired whatever the date.
     */
    @Column(name = "expired")
    public boolean expired;

    public UserSettingModel() {
        super();
    }
}
