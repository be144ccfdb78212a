/*
 * Plain mutable holder for one note: a title, a description and an integer id. Each value is set
 * and read through its own accessor, with no checks or defaults.
 */
package com.alvaria.archightech.launcher.pro.notes;

public class Note {
    // Data
    private String title;
    private String description;
    private int noteId;

    // Getters
    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return noteId;
    }

    // Setters
    public void setDescription(String description) {
        this.description = description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        noteId = id;
    }
}
