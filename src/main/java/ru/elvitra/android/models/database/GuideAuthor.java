package ru.elvitra.android.models.database;

import com.google.gson.annotations.SerializedName;

import garin.artemiy.sqlitesimple.library.annotations.Column;
import garin.artemiy.sqlitesimple.library.annotations.Table;

import java.io.Serializable;

import ru.elvitra.android.models.User;

/**
 * An author of a guide; one author may write several guides, so the guide and author ids
 * together are the key. Also read straight from a guide block.
 */
@Table
public class GuideAuthor implements Serializable {
    @Column(isPrimaryKey = true)
    private String guideId;

    @SerializedName("_id")
    @Column(isPrimaryKey = true)
    private String id;

    @Column
    private String name;

    // "group" is an SQL keyword.
    @Column(name = "authorGroup")
    private String group;

    @Column
    private String picture;

    @Column
    private String shortDescription;

    @Column
    private String fullDescription;

    private User.Pictures pictures;

    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * The picture as a user's: picture, else the sizes of pictures.
     */
    public String getPictureFromUser() {
        return User.Pictures.pick(picture, pictures);
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }
}
