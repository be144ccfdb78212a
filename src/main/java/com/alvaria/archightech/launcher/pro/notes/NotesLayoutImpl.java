/*
 * Concrete notes layout that only stores the eight containers handed to setViews and returns them
 * from the matching getters. Nothing is created here. The layout stays empty until a builder calls
 * setViews, and every getter returns null before that call.
 */
package com.alvaria.archightech.launcher.pro.notes;

import android.content.Context;
import android.widget.RelativeLayout;

public class NotesLayoutImpl extends NotesLayoutBase {
    /**
     * These fields are package-visible, so code in the same package can also read them directly
     * instead of through the getters.
     */
    RelativeLayout notesFullScreenBV;
    RelativeLayout addNoteStartButtonBV;
    RelativeLayout addNotesDialogBV;
    RelativeLayout titleEditTextBV;
    RelativeLayout descriptionEditTextBV;
    RelativeLayout saveNoteButtonBV;
    RelativeLayout showNotesBV;
    RelativeLayout addNoteHeadingButtonBV;

    public NotesLayoutImpl(Context c) {
        super(c);
    }

    /**
     * Assigns all eight containers in one call. The arguments are positional and all share one
     * type, so swapping two at the call site still compiles but wires the wrong view to a getter.
     * Calling it again replaces every reference.
     */
    public void setViews(RelativeLayout notesFullScreenBV,
                         RelativeLayout addNoteStartButtonBV,
                         RelativeLayout addNotesDialogBV,
                         RelativeLayout titleEditTextBV,
                         RelativeLayout descriptionEditTextBV,
                         RelativeLayout saveNoteButtonBV,
                         RelativeLayout showNotesBV,
                         RelativeLayout addNoteHeadingButtonBV) {
        this.notesFullScreenBV = notesFullScreenBV;
        this.addNoteStartButtonBV = addNoteStartButtonBV;
        this.addNotesDialogBV = addNotesDialogBV;
        this.titleEditTextBV = titleEditTextBV;
        this.descriptionEditTextBV = descriptionEditTextBV;
        this.saveNoteButtonBV = saveNoteButtonBV;
        this.showNotesBV = showNotesBV;
        this.addNoteHeadingButtonBV = addNoteHeadingButtonBV;
    }

    @Override
    public RelativeLayout getAddNoteHeadingButtonBV() {
        return addNoteHeadingButtonBV;
    }

    @Override
    public RelativeLayout getAddNoteStartButtonBV() {
        return addNoteStartButtonBV;
    }

    @Override
    public RelativeLayout getAddNotesDialogBV() {
        return addNotesDialogBV;
    }

    @Override
    public RelativeLayout getDescriptionEditTextBV() {
        return descriptionEditTextBV;
    }

    @Override
    public RelativeLayout getNotesFullScreenBV() {
        return notesFullScreenBV;
    }

    @Override
    public RelativeLayout getSaveNoteButtonBV() {
        return saveNoteButtonBV;
    }

    @Override
    public RelativeLayout getShowNotesBV() {
        return showNotesBV;
    }

    @Override
    public RelativeLayout getTitleEditTextBV() {
        return titleEditTextBV;
    }
}
