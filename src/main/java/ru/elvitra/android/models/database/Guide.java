/*
 * Models a guide that Gson fills from JSON and that is stored as one guide row, keyed by the
 * numeric id in the guideId column. The agglomeration ids, sections and authors carry no @Column
 * annotation. The getters turn them into GuideAgglomeration, GuideSection and GuideAuthor records,
 * each tagged with the guide id as text. The setters turn stored records back into Section and
 * User objects. Getters of related records build fresh objects on every call, so changes to what
 * they return do not reach the guide.
 */
package ru.elvitra.android.models.database;

import com.google.gson.annotations.SerializedName;

import garin.artemiy.sqlitesimple.library.annotations.Column;
import garin.artemiy.sqlitesimple.library.annotations.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.elvitra.android.models.answers.DetailObjectOrigin;
import ru.elvitra.android.models.answers.ReviewsResult.User;

@Table
public class Guide implements Serializable {
    public static final String COLUMN_ID = "guideId";
    public static final String COLUMN_PUBLISH_DATE = "publishDate";

    /**
     * Gson reads this from the JSON key "_id"; for id 42, every related record built below gets
     * the guide id "42".
     */
    @SerializedName("_id")
    @Column(isPrimaryKey = true, name = COLUMN_ID)
    private long id;

    @Column
    private String introImage;

    @Column
    private String outroImage;

    @Column
    private String outroText;

    @Column
    private String name;

    @Column
    private String introText;

    @Column(name = COLUMN_PUBLISH_DATE)
    private String publishDate;

    private ArrayList<String> agglomerations;
    private ArrayList<DetailObjectOrigin.Section> sections;
    /**
     * author holds one author and authors holds a list; the getters copy both into GuideAuthor
     * records.
     */
    private User author;
    private List<User> authors;

    public String getOutroImage() {
        return outroImage;
    }

    public String getOutroText() {
        return outroText;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getIntroText() {
        return introText;
    }

    public String getIntroImage() {
        return introImage;
    }

    /**
     * Never returns null. With an author it copies six fields plus the guide id; without one it
     * returns a new, empty GuideAuthor that has no guide id.
     */
    public GuideAuthor getAuthor() {
        GuideAuthor guideAuthor = new GuideAuthor();
        guideAuthor.setGuideId(String.valueOf(id));
        if (author == null) {
            guideAuthor = new GuideAuthor();
        } else {
            configureGuideAuthor(guideAuthor, author);
        }

        return guideAuthor;
    }

    /**
     * An exception while copying is printed and ignored, so fields copied before it stay set and
     * the rest keep their defaults.
     */
    private void configureGuideAuthor(GuideAuthor guideAuthor, User author) {
        try {
            guideAuthor.setFullDescription(author.getFullDescription());
            guideAuthor.setGroup(author.getGroup());
            guideAuthor.setId(author.getId());
            guideAuthor.setShortDescription(author.getShortDescription());
            guideAuthor.setName(author.getName());
            guideAuthor.setPicture(author.getPicture());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty list, never null, when no authors came. A null entry still yields a record
     * that holds only the guide id, because configureGuideAuthor catches the error.
     */
    public List<GuideAuthor> getAuthors() {
        List<GuideAuthor> guideAuthors = new ArrayList<>();

        if (authors != null) {
            for (User author : authors) {
                GuideAuthor guideAuthor = new GuideAuthor();
                guideAuthor.setGuideId(String.valueOf(id));
                configureGuideAuthor(guideAuthor, author);
                guideAuthors.add(guideAuthor);
            }
        }

        return guideAuthors;
    }

    /**
     * A guide that came without agglomerations has none.
     */
    public List<GuideAgglomeration> getAgglomerations() {
        // Example: id 7 with agglomerations [x, y] yields two records, (7, x) and (7, y), with the
        // guide id stored as text.
        List<GuideAgglomeration> guideAgglomerationList = new ArrayList<>();

        if (agglomerations != null) {
            for (String agglomeration : agglomerations) {
                GuideAgglomeration guideAgglomeration = new GuideAgglomeration();
                guideAgglomeration.setGuideId(String.valueOf(id));
                guideAgglomeration.setAgglomerationId(agglomeration);
                guideAgglomerationList.add(guideAgglomeration);
            }
        }

        return guideAgglomerationList;
    }

    /**
     * A guide that came without sections has none.
     */
    public List<GuideSection> getSections() {
        List<GuideSection> guideSectionList = new ArrayList<>();

        if (sections != null) {
            for (DetailObjectOrigin.Section section : sections) {
                // Only the name and id are copied from each section.
                GuideSection guideSection = new GuideSection();
                guideSection.setGuideId(String.valueOf(id));
                guideSection.setName(section.getName());
                guideSection.setId(section.getId());
                guideSectionList.add(guideSection);
            }
        }

        return guideSectionList;
    }

    public void setAgglomerations(ArrayList<String> agglomerations) {
        this.agglomerations = agglomerations;
    }

    public void setSections(ArrayList<DetailObjectOrigin.Section> sections) {
        this.sections = sections;
    }

    /**
     * A null argument leaves the current author unchanged.
     */
    public void setAuthor(GuideAuthor guideAuthor) {
        if (guideAuthor != null) {
            User author = new User();
            configureAuthor(author, guideAuthor);
            this.author = author;
        }
    }

    /**
     * Copies the same six fields in the opposite direction; an error is printed and ignored, as in
     * configureGuideAuthor.
     */
    private void configureAuthor(User author, GuideAuthor guideAuthor) {
        try {
            author.setName(guideAuthor.getName());
            author.setId(guideAuthor.getId());
            author.setGroup(guideAuthor.getGroup());
            author.setFullDescription(guideAuthor.getFullDescription());
            author.setShortDescription(guideAuthor.getShortDescription());
            author.setPicture(guideAuthor.getPicture());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike the ArrayList overload, which replaces the list, this one appends to any sections
     * already held and creates the list when it is absent, so calling it twice doubles the
     * entries.
     */
    public void setSections(List<GuideSection> guideSections) {
        if (sections == null) {
            sections = new ArrayList<>();
        }
        for (GuideSection guideSection : guideSections) {
            DetailObjectOrigin.Section section = new DetailObjectOrigin.Section();
            section.setName(guideSection.getName());
            section.setId(guideSection.getId());
            sections.add(section);
        }
    }

    /**
     * Replaces authors with new User copies; a null argument throws NullPointerException before
     * the field changes.
     */
    public void setAuthors(List<GuideAuthor> guideAuthors) {
        List<User> users = new ArrayList<>();
        for (GuideAuthor guideAuthor : guideAuthors) {
            User author = new User();
            configureAuthor(author, guideAuthor);
            users.add(author);
        }
        this.authors = users;
    }
}
