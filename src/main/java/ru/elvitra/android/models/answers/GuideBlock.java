/*
 * One block of a guide, read through Gson: an id from the JSON key _id, a name, visit duration,
 * article text, image, the GuideObject places it lists, a GuideAuthor and a GuideName.
 * DetailObjectOrigin keeps such blocks in its guideBlocks list.
 */
package ru.elvitra.android.models.answers;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.models.database.GuideAuthor;

public class GuideBlock implements Serializable {
    @SerializedName("_id")
    private String id;
    private String name;
    private String visitDuration;
    private String articleText;
    private String image;
    private ArrayList<GuideObject> objects;
    private GuideAuthor author;
    private GuideName guide;

    public String getVisitDuration() {
        return visitDuration;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArticleText() {
        return articleText;
    }

    public String getImage() {
        return image;
    }

    /**
     * Returns the stored ArrayList itself under the List type, so edits made by callers change
     * this block.
     */
    public List<GuideObject> getObjects() {
        return objects;
    }

    public GuideAuthor getAuthor() {
        return author;
    }

    public GuideName getGuide() {
        return guide;
    }
}
