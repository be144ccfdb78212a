/*
 * Abstract RelativeLayout that exposes the eight containers of the notes screen through getters.
 * Other code can then reach the start button, the editor dialog, the two edit fields, the save
 * button and the notes pane without holding concrete fields.
 */
package com.alvaria.archightech.launcher.pro.notes;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class NotesLayoutBase extends RelativeLayout {
    public NotesLayoutBase(Context c) {
        super(c);
    }

    public abstract RelativeLayout getNotesFullScreenBV();
    public abstract RelativeLayout getAddNoteStartButtonBV();
    public abstract RelativeLayout getAddNotesDialogBV();
    public abstract RelativeLayout getTitleEditTextBV();
    public abstract RelativeLayout getDescriptionEditTextBV();
    public abstract RelativeLayout getSaveNoteButtonBV();
    public abstract RelativeLayout getShowNotesBV();
    public abstract RelativeLayout getAddNoteHeadingButtonBV();
}
