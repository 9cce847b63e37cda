/*
 * One filter value with the number of matching places. Gson or the setters fill id, name and
 * quantity, while the guide and sticky flags mark special values. Sorting is by name, ignoring
 * case.
 */
package ru.elvitra.android.models.answers;

import java.io.Serializable;

/**
 * One value of a list filter. category is the filter's kind (Constants.PARAMETER_TYPE_*),
 * set locally; it is part of the unique id, as ids repeat across kinds.
 */
public class SpecificItem implements Serializable, Comparable<SpecificItem> {
    private String id;
    private String name;
    private int quantity;
    private int category;
    private boolean guide;
    private boolean sticky;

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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isGuide() {
        return guide;
    }

    public void setGuide(boolean guide) {
        this.guide = guide;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public String getUniqueId() {
        // Example: category 2 and id abc give 2_abc, so the same id under another kind stays
        // distinct.
        return category + "_" + id;
    }

    @Override
    public int compareTo(SpecificItem another) {
        // String.valueOf turns a null name into the word null, so items without a name sort as
        // that word instead of throwing.
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(another.name));
    }
}
