/*
 * Maps one student's profile and school details to the ActiveAndroid table student. The fragments
 * load a student through Db.Student.select by id and then pass its getId() to the queries for that
 * student's content rows. Every field except gender is free text, so birthDay and imageUrl are
 * stored as strings and not parsed. This class does not fix what a true gender value means.
 */
package ir.miraria.samim.parentoffline.database.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import ir.miraria.library.database.model.BaseModel;

import java.util.UUID;

@Table(name = "student")
public class StudentModel
        extends BaseModel {

    @Column(name = "name")
    public String name;

    @Column(name = "family")
    public String family;

    @Column(name = "fatherName")
    public String fatherName;

    @Column(name = "code")
    public String code;

    @Column(name = "nationalCode")
    public String nationalCode;

    @Column(name = "gender")
    public boolean gender;

    @Column(name = "birthDay")
    public String birthDay;

    @Column(name = "imageUrl")
    public String imageUrl;

    @Column(name = "level")
    public String level;

    @Column(name = "section")
    public String section;

    @Column(name = "schoolType")
    public String schoolType;

    @Column(name = "schoolName")
    public String schoolName;

    @Column(name = "schoolCity")
    public String schoolCity;

    @Column(name = "schoolWebsite")
    public String schoolWebsite;

    public StudentModel(){ super(); }

    public StudentModel(UUID id){
        super(id);
    }
}
