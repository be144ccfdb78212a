/*
 * Builds the notes screen and wires its behaviour: listing stored notes, adding or editing a note
 * in one shared editor dialog, and deleting a note through a yes/no confirmation. buildNotesScreen
 * loads notes from AppDatabase into LauncherState.notesList, creates the containers, registers
 * them on the given NotesLayoutImpl and attaches the click handlers. The handlers communicate
 * through shared state. LauncherState.notesList is the same list the adapter renders, while
 * LauncherState.isEditingNote and editNoteId decide which id a save passes. Each database step
 * opens AppDatabase, does its work, reloads the shared list and closes before the adapter is
 * notified.
 */
package com.alvaria.archightech.launcher.pro.notes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.widget.decor.OrnamentView;

import java.util.ArrayList;

public class NotesScreen {
    private Context context;
    private Activity activity;
    private String fontName;
    // Layout
    private NotesListAdapter listAdapter;
    /**
     * Id passed to saveNote when not editing; set to -1 in the constructor and not reassigned in
     * this class.
     */
    private int newNoteId;
    /**
     * Id of the note last tapped in the list, used by the save button while
     * LauncherState.isEditingNote is true; starts at -1.
     */
    private int editNoteId;
    private Typeface typeface;
    private int screenWidth;
    private int screenHeight;
    private int unit;

    public NotesScreen(Context context, Activity activity, SharedPreferences preferences, String fontName, int screenWidth, int screenHeight, int unit, Typeface typeface) {
        newNoteId = -1;
        editNoteId = -1;

        this.context = context;
        this.activity = activity;
        this.fontName = fontName;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.unit = unit;
        this.typeface = typeface;
    }

    /**
     * Builds the delete confirmation for one note: an OrnamentView holding a black banner with the
     * prompt and a row with Yes and No buttons. All sizes derive from screenWidth through a local
     * unit of width/40, which shadows the field of the same name. For width 1080: unit is 27, the
     * ornament is 810 by 607, the banner is 594 by 121 at (108, 135), and the button row is 540 by
     * 86.
     */
    private RelativeLayout buildDeleteDialog(Context context, int screenWidth, final String fontName, Typeface typeface, final int noteId){
        int unit = screenWidth / 40;
        int ornamentWidth = screenWidth * 3 / 4;
        int ornamentHeight = ornamentWidth * 3 / 4;

        OrnamentView ornamentView = new OrnamentView(context, ornamentWidth, ornamentHeight, fontName);
        RelativeLayout.LayoutParams ornamentParams = new RelativeLayout.LayoutParams(ornamentWidth, ornamentHeight);
        ornamentView.setLayoutParams(ornamentParams);
        // The view keeps this same params object, so a rule added after setLayoutParams is still
        // used at the next layout pass.
        ornamentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ornamentView.setBackgroundColor(Color.TRANSPARENT);
        // TextView layout
        RelativeLayout textViewLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ornamentWidth - 8 * unit, ornamentHeight / 5);
        textViewLayout.setLayoutParams(textLayoutParams);
        textViewLayout.setBackgroundColor(Color.BLACK);
        textViewLayout.setX(unit * 4);
        textViewLayout.setY(unit * 5);
        ornamentView.addView(textViewLayout);

        // Text
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textViewParams);
        textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setText(context.getResources().getString(R.string.delete_note));
        textView.setTextColor(Color.WHITE);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(textView, 14, LauncherState.viewHolder.getFontSize(), LauncherState.viewHolder.getFontColor(), typeface, Typeface.BOLD);
        textViewLayout.addView(textView);

        RelativeLayout rowOptionLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rowOptionParams = new RelativeLayout.LayoutParams(ornamentWidth - 5 * unit * 2, ornamentHeight / 7);
        rowOptionLayout.setLayoutParams(rowOptionParams);
        rowOptionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rowOptionLayout.setBackgroundColor(Color.TRANSPARENT);
        // Places the button row near the bottom. For width 1080, 607*3/4 = 455, minus 27*5/2 = 67,
        // gives y 388.
        rowOptionLayout.setY(ornamentHeight * 3 / 4 - unit * 5 / 2 );
        ornamentView.addView(rowOptionLayout);

        // Options - Yes , No

        // Yes
        RelativeLayout yesOptionLayout = new RelativeLayout(context);
        // Each button takes half of the ornament width minus 13 units: (810 - 351) / 2 = 229 for
        // width 1080. Pinned to the row's left and right edges, the two buttons leave 82 pixels
        // between them in the 540-wide row.
        int yesOptionWidth = (ornamentWidth - 13 * unit) / 2;
        RelativeLayout.LayoutParams yesOptionParams = new RelativeLayout.LayoutParams(yesOptionWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        yesOptionLayout.setLayoutParams(yesOptionParams);
        yesOptionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        yesOptionLayout.setBackgroundColor(Color.BLACK);
        rowOptionLayout.addView(yesOptionLayout);
        LauncherUtils.setRoundedGroupBackground(yesOptionLayout, "80" + LauncherState.viewHolder.getThemeColor(), LauncherState.viewHolder.getThemeColor(), 2, 10);
        // Text View for Yes
        TextView yesTextView = new TextView(context);
        RelativeLayout.LayoutParams yesViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        yesTextView.setLayoutParams(yesViewParams);
        yesViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        yesTextView.setText(context.getResources().getString(R.string.yes));
        yesTextView.setTextColor(Color.WHITE);
        yesTextView.setEllipsize(TextUtils.TruncateAt.END);
        yesTextView.setMaxLines(1);
        yesTextView.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(yesTextView, 12, LauncherState.viewHolder.getFontSize(),LauncherState.viewHolder.getFontColor(), typeface, Typeface.NORMAL);
        yesOptionLayout.addView(yesTextView);


        // No
        RelativeLayout noOptionLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams noOptionParams = new RelativeLayout.LayoutParams(yesOptionWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        noOptionLayout.setLayoutParams(noOptionParams);
        noOptionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        noOptionLayout.setBackgroundColor(Color.BLACK);
        rowOptionLayout.addView(noOptionLayout);
        LauncherUtils.setRoundedGroupBackground(noOptionLayout, "80" + LauncherState.viewHolder.getThemeColor(), LauncherState.viewHolder.getThemeColor(), 2, 10);
        // Text View for No
        TextView noTextView = new TextView(context);
        RelativeLayout.LayoutParams noViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        noTextView.setLayoutParams(noViewParams);
        noViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        noTextView.setText(context.getResources().getString(R.string.no));
        noTextView.setTextColor(Color.WHITE);
        noTextView.setEllipsize(TextUtils.TruncateAt.END);
        noTextView.setMaxLines(1);
        noTextView.setGravity(Gravity.CENTER);
        LauncherUtils.styleTextView(noTextView, 12, LauncherState.viewHolder.getFontSize(),LauncherState.viewHolder.getFontColor(), typeface, Typeface.NORMAL);
        noOptionLayout.addView(noTextView);

        // Yes deletes by the noteId captured when this dialog was built, then reloads the shared
        // list before notifying the adapter, so the removed row disappears. listAdapter is always
        // assigned here, because this dialog is only built from the long-press handler that
        // buildNotesScreen installs after creating the adapter.
        yesOptionLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove from db
                AppDatabase db = new AppDatabase(context);
                db.open();
                db.deleteNote(noteId);
                db.loadNotes(LauncherState.notesList);
                db.close();
                // Hide dialog container
                if (LauncherState.dialogContainer != null) {
                    LauncherState.dialogContainer.setVisibility(View.GONE);
                }
                // Show add note start when no notes remain
                if(LauncherState.notesList.size() == 0 ) {
                    LauncherState.viewHolder.getNotesView().getShowNotesBV().setVisibility(View.GONE);
                    LauncherState.viewHolder.getNotesView().getAddNoteStartButtonBV().setVisibility(View.VISIBLE);
                }

                // Refresh list
                listAdapter.notifyDataSetChanged();
            }
        });

        // No only hides the container; no data changes.
        noOptionLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LauncherState.dialogContainer != null) {
                    LauncherState.dialogContainer.setVisibility(View.GONE);
                }
            }
        });

        return ornamentView;
    }

    /**
     * Must run before any of the handlers it installs. It resets LauncherState.notesList to a new
     * list, fills it from the database, and gives that same list to the adapter. All
     * sub-containers start hidden, so the caller decides whether the start button or the list is
     * shown first. The title and description containers must hold, at child index 0, a
     * RelativeLayout whose own child 0 is an EditText, because every handler reads and writes the
     * fields through that path.
     */
    public void buildNotesScreen(final NotesLayoutImpl nLayout){
        // A new list is created on each build; an adapter from an earlier build keeps the old
        // list.
        LauncherState.notesList = new ArrayList<Note>();
        AppDatabase db = new AppDatabase(context);
        db.open();
        db.loadNotes(LauncherState.notesList);
        db.close();

        nLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        nLayout.setBackgroundColor(Color.DKGRAY);

        // Main Layout
        final RelativeLayout notesFullScreenLayout = new RelativeLayout(context);
        // Add Notes Start

        final RelativeLayout addNoteStartLayout = new RelativeLayout(context);
        addNoteStartLayout.setVisibility(View.GONE);
        notesFullScreenLayout.addView(addNoteStartLayout);

        // Add Notes main dialog
        final RelativeLayout addNotesDialog = new RelativeLayout(context);
        addNotesDialog.setVisibility(View.GONE);
        notesFullScreenLayout.addView(addNotesDialog);

        // Title
        final RelativeLayout titleEditTextLayout = new RelativeLayout(context);
        // Description
        final RelativeLayout descriptionEditTextLayout = new RelativeLayout(context);
        // Save Button
        final RelativeLayout saveNoteButton = new RelativeLayout(context);
        addNotesDialog.addView(titleEditTextLayout);
        addNotesDialog.addView(descriptionEditTextLayout);
        addNotesDialog.addView(saveNoteButton);

        // Show Notes
        final RelativeLayout showNotesLayout = new RelativeLayout(context);
        showNotesLayout.setVisibility(View.GONE);
        notesFullScreenLayout.addView(showNotesLayout);
        // Heading
        TextView headingView = new TextView(context);
        // The heading is one tenth of the screen height tall and leaves a square of that size free
        // at the right. On a 1080 by 1920 screen it is 888 by 192.
        RelativeLayout.LayoutParams headingParams = new RelativeLayout.LayoutParams(screenWidth - screenHeight / 10, screenHeight / 10);
        headingView.setLayoutParams(headingParams);
        headingView.setText("Notes");
        headingView.setTextSize(20);
        headingView.setGravity(Gravity.CENTER_VERTICAL);
        int headingPadding = 2 * unit;
        headingView.setPadding(headingPadding, headingPadding, headingPadding, headingPadding);
        LauncherUtils.styleTextView(headingView, 30, LauncherState.viewHolder.getFontSize(),fontName, typeface, Typeface.BOLD);

        showNotesLayout.addView(headingView);

        // Add Note heading button
        final RelativeLayout addNoteHeadingButton = new RelativeLayout(context);

        // Notes list
        ListView notesListView = new ListView(context);

        // On a 1080 by 1920 screen the list is 1600 tall and starts at y 192, just below the
        // heading.
        notesListView.setLayoutParams(new AbsListView.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,screenHeight - screenHeight/6));
        headingView.setLayoutParams(headingParams);
        notesListView.setY(screenHeight / 10.0F);
        // Styling
        notesListView.setDivider(context.getResources().getDrawable(android.R.color.transparent));
        notesListView.setDividerHeight(LauncherState.viewHolder.getUnit());

        // Creating adapter for the list
        listAdapter = new NotesListAdapter(LauncherState.notesList, context, activity);
        notesListView.setAdapter(listAdapter);
        // Set event on item tap
        notesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter renders, so it maps straight to the
                // tapped note.
                Note note = LauncherState.notesList.get(position);
                int noteId = note.getId();
                String title = note.getTitle();
                String description = note.getDescription();
                // Showing the dialog
                LauncherState.viewHolder.getNotesView().getShowNotesBV().setVisibility(View.GONE);
                LauncherState.viewHolder.getNotesView().getAddNotesDialogBV().setVisibility(View.VISIBLE);

                // Set title and description
                RelativeLayout textViewLayout = (RelativeLayout) LauncherState.viewHolder.getNotesView().getTitleEditTextBV().getChildAt(0);
                EditText titleEditText = (EditText) textViewLayout.getChildAt(0);
                titleEditText.setText(title);

                RelativeLayout descLayout = (RelativeLayout) LauncherState.viewHolder.getNotesView().getDescriptionEditTextBV().getChildAt(0);
                EditText descEditText = (EditText) descLayout.getChildAt(0);
                descEditText.setText(description);
                // Set edit mode on
                LauncherState.isEditingNote = true;
                // Set note id for update
                editNoteId = noteId;
            }
        });
        // Set long press event
        notesListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Note note = LauncherState.notesList.get(position);
                final int noteId = note.getId();

                // Clears any earlier dialog so that only the one for this note is shown.
                LauncherState.dialogContainer.removeAllViews();
                LauncherState.dialogContainer.addView(buildDeleteDialog(context, screenWidth, fontName, typeface, noteId));
                LauncherState.dialogContainer.setVisibility(View.VISIBLE);
                // Returning true consumes the long press, so the tap handler does not also open
                // the editor.
                return true;
            }
        });

        showNotesLayout.addView(addNoteHeadingButton);
        showNotesLayout.addView(notesListView);

        // The argument order matches setViews' parameters, and the getters used by the handlers
        // depend on that order.
        nLayout.setViews(notesFullScreenLayout, addNoteStartLayout, addNotesDialog, titleEditTextLayout, descriptionEditTextLayout, saveNoteButton, showNotesLayout, addNoteHeadingButton);


        // The start button clears both fields and leaves edit mode, so the next save passes
        // newNoteId.
        addNoteStartLayout.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayout textViewLayout = (RelativeLayout) titleEditTextLayout.getChildAt(0);
                EditText titleEditText = (EditText) textViewLayout.getChildAt(0);
                titleEditText.setText("");

                RelativeLayout descLayout = (RelativeLayout) descriptionEditTextLayout.getChildAt(0);
                EditText descEditText = (EditText) descLayout.getChildAt(0);
                descEditText.setText("");
                // No Edit mode
                LauncherState.isEditingNote = false;
                // Set edit dialog visibility
                addNotesDialog.setVisibility(View.VISIBLE);
            }
        });

        // Add note button
        addNoteHeadingButton.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the start button, but it also hides the list pane, because this button
                // sits inside that pane.
                RelativeLayout textViewLayout = (RelativeLayout) titleEditTextLayout.getChildAt(0);
                EditText titleEditText = (EditText) textViewLayout.getChildAt(0);
                titleEditText.setText("");

                RelativeLayout descLayout = (RelativeLayout) descriptionEditTextLayout.getChildAt(0);
                EditText descEditText = (EditText) descLayout.getChildAt(0);
                descEditText.setText("");
                // No Edit mode
                LauncherState.isEditingNote = false;
                // Set notes dialog to gone
                showNotesLayout.setVisibility(View.GONE);
                // Set edit dialog visibility
                addNotesDialog.setVisibility(View.VISIBLE);
            }
        });

        // Save note
        saveNoteButton.setOnClickListener(new RelativeLayout.OnClickListener() {
            // Reads both fields through the child-index path. An empty description stops the save
            // with a toast, while an empty title is replaced by the no_title string. For example,
            // an empty title with description "milk" stores that default title with "milk".
            private void saveNote() {
                RelativeLayout titleLayout = (RelativeLayout) titleEditTextLayout.getChildAt(0);
                EditText titleEditText = (EditText) titleLayout.getChildAt(0);
                String title = titleEditText.getText().toString();
                RelativeLayout descriptionLayout = (RelativeLayout) descriptionEditTextLayout.getChildAt(0);
                EditText descriptionEditText = (EditText) descriptionLayout.getChildAt(0);
                String description = descriptionEditText.getText().toString();
                // Validate and set defaults
                // Need atleast description
                if(!description.equals("")) {
                    // Empty title - default
                    if (title.equals("")) {
                        title = context.getResources().getString(R.string.no_title);
                    }
                    // Add to database
                    AppDatabase db = new AppDatabase(context);
                    db.open();
                    // No quoting here: saveNote binds title and description as SQL arguments.
                    // isEditingNote is true only after an item tap; both add buttons reset it to
                    // false.
                    if (LauncherState.isEditingNote) {
                        db.saveNote(editNoteId, title, description);
                    } else {
                        db.saveNote(newNoteId, title, description);
                    }

                    // Add to current shared obj
                    db.loadNotes(LauncherState.notesList);
                    db.close();
                    // Clear the fields
                    titleEditText.setText("");
                    descriptionEditText.setText("");
                    // Hide button
                    addNoteStartLayout.setVisibility(View.GONE);
                    // Hide Dialog
                    addNotesDialog.setVisibility(View.GONE);
                    // Set show notes layout
                    if (LauncherState.notesList.size() > 0) {
                        showNotesLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(context, context.getResources().getString(R.string.please_write), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onClick(View v) {
                // The keyboard is hidden first. The adapter is notified after every press,
                // including presses rejected for an empty description.
                LauncherUtils.hideKeyboard(activity);
                saveNote();
                listAdapter.notifyDataSetChanged();
            }
        });
    }
}
