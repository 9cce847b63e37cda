package ru.elvitra.android.models;

/**
 * A category or kitchen label of a place, with the priority that picks its look.
 */
public class Label {
    private String id;
    private int priority;

    public Label(String id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    public String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }
}
