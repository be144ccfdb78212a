/*
 * Builds a folder's popup: a header row with an editable folder name and an edit/confirm icon, and
 * below it a four-column grid of the folder's apps driven by FolderAppAdapter. The popup is stored
 * in LauncherState.popupLayout, starts its bottom-up animation and is returned to the caller. The
 * name editor and its icon live in static fields, so RenameEditText and every listener act on the
 * header built last. Rename mode begins when the editor gains focus and ends through the check
 * icon, the keyboard's Enter or Done, or Back. The check icon and Enter or Done tag the new name
 * onto selectedIconView and persist it through saveFolderName; Back does not.
 */
package com.alvaria.archightech.launcher.pro.folder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.utils.CustomViewPager;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.utils.WrapContentGridLayoutManager;

import java.util.List;

public class FolderHeader {
    /**
     * Edit text whose Back key leaves rename mode without saving. It acts on the static nameEditor
     * and editIcon, not on this instance.
     */
    @SuppressLint("AppCompatCustomView")
    public static class RenameEditText extends EditText {

        public RenameEditText(Context context) {
            super(context);
        }
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            // onKeyPreIme sees Back before the keyboard does. Since false is returned, the same
            // press still goes on to normal dispatch after edit mode is closed here.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                nameEditor.clearFocus();
                nameEditor.setBackgroundColor(Color.TRANSPARENT);
                editIcon.setImageResource(R.drawable.edit);
                editIcon.setVisibility(View.INVISIBLE);
                nameEditor.setEnabled(true);
            }
            return false;
        }
    }

    /**
     * Static so the nested class and the listeners can reach them; each createHeader call replaces
     * both.
     */
    static RenameEditText nameEditor;
    static ImageView editIcon;

    public static RelativeLayout createHeader(final Context context, final Activity activity, final int screenWidth, final List<AppInfo> appInfo, final String folderName, final String colorCode, final Typeface configuredTypeface, final int fontSize, final String fontColor, final CustomViewPager pager, final int cellSize) {

        // Cleared on every open; FolderPopup.applyFolderChanges clears it as well.
        LauncherState.folderChanged = false;
        LauncherUtils.setSystemBarColors(activity,"33000000","33000000");

        // On a 1080-pixel screen this gives padding 27, itemWidth (1080 - 162) / 5 = 183 and
        // popupWidth 1080 - 135 = 945.
        int padding = screenWidth / 40;

        final int itemWidth = (screenWidth - padding * 6) / 5;
        final int popupWidth = screenWidth - (screenWidth * 100 / 800);

        LauncherState.popupLayout = new RelativeLayout(context);
        // Launcher's dismissOverlay slides this popup out and shows the pager again.
        LauncherState.activeOverlay = LauncherState.popupLayout;
        RelativeLayout.LayoutParams plp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        plp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Pinned to the bottom centre, with a bottom margin of four paddings and a top margin of a
        // third of itemWidth.
        plp.setMargins(0, itemWidth / 3, 0, padding * 4);
        LauncherState.popupLayout.setLayoutParams(plp);

        RelativeLayout rl = new RelativeLayout(context);
        // Header row: as wide as the popup and itemWidth tall. The grid below is shifted down by
        // the same itemWidth.
        rl.setLayoutParams(new RelativeLayout.LayoutParams(popupWidth, itemWidth));
        LauncherState.popupLayout.addView(rl);
        int namePaddingLeft = padding*3/2;

        // Used whenever edit mode changes the editor's layout. The height is a tenth of the
        // screen, 108 on a 1080-pixel screen, matching the initial params.
        final int nameEditTextWidth = screenWidth;
        final int nameEditTextHeight = screenWidth / 10;
        nameEditor = new RenameEditText(context);
        RelativeLayout.LayoutParams teditlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth * 10/ 100);
        teditlp.addRule(RelativeLayout.ALIGN_LEFT);
        teditlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nameEditor.setLayoutParams(teditlp);
        nameEditor.setText(folderName);
        nameEditor.setPadding(namePaddingLeft, 0, 0 ,0);
        nameEditor.setGravity(Gravity.LEFT |Gravity.CENTER_VERTICAL);
        nameEditor.setBackgroundColor(Color.TRANSPARENT);
        nameEditor.setSingleLine(true);
        nameEditor.setMaxLines(1);
        nameEditor.setLines(1);
        nameEditor.clearFocus();
        LauncherUtils.styleTextView(nameEditor, 24, fontSize, fontColor, configuredTypeface, Typeface.NORMAL);

        rl.addView(nameEditor);
        // Not focusable at first, so the popup opens without the keyboard. The touch listener
        // below makes it focusable on the first tap.
        nameEditor.setFocusable(false);
        nameEditor.hasFocus();

        nameEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameEditor.setFocusable(true);
                nameEditor.setFocusableInTouchMode(true);
                // Returning false lets the EditText handle the same touch, which can now give it
                // focus and so start edit mode.
                return false;
            }
        });

        editIcon = new ImageView(context);
        RelativeLayout.LayoutParams ellp = new RelativeLayout.LayoutParams(screenWidth * 10/ 100, screenWidth * 10/ 100);
        ellp.setMargins(0, 0, padding * 3/2, 0);
        editIcon.setLayoutParams(ellp);
        editIcon.setImageResource(R.drawable.edit);
        // The view keeps this same params object, so rules added after setLayoutParams still take
        // effect.
        ellp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ellp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Stays invisible until the editor gains focus.
        editIcon.setVisibility(View.INVISIBLE);

        rl.addView(editIcon);

        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm (check icon): the new name is tagged onto the slot before the editor
                // leaves edit mode and the layout drops its right margin, then the name is
                // persisted. Focusable is switched back on so a later tap can start another
                // rename.
                LauncherState.selectedIconView.setTag(R.string.TAG_APP_NAME, nameEditor.getText().toString());
                nameEditor.clearFocus();
                nameEditor.setEnabled(true);
                nameEditor.setBackgroundColor(Color.TRANSPARENT);
                editIcon.setImageResource(R.drawable.edit);
                editIcon.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams teditlp = new RelativeLayout.LayoutParams(nameEditTextWidth, nameEditTextHeight);
                teditlp.setMargins(0, 0, 0 ,0);
                teditlp.addRule(RelativeLayout.ALIGN_LEFT);
                teditlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                nameEditor.setLayoutParams(teditlp);
                saveFolderName(context, appInfo.get(0), nameEditor);
                nameEditor.setFocusable(true);
                nameEditor.setFocusableInTouchMode(true);
            }
        });

        nameEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // In edit mode a right margin of two editor heights (216 on a 1080 screen) keeps
                // the text clear of the icon. The icon switches to the check image and the field
                // gets a translucent white fill.
                if (hasFocus) {
                    RelativeLayout.LayoutParams teditlp = new RelativeLayout.LayoutParams(nameEditTextWidth, nameEditTextHeight);
                    teditlp.setMargins(0, 0, nameEditTextHeight * 2 ,0);
                    teditlp.addRule(RelativeLayout.ALIGN_LEFT);
                    teditlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    nameEditor.setLayoutParams(teditlp);
                    editIcon.setVisibility(View.VISIBLE);
                    editIcon.setImageResource(R.drawable.right);
                    nameEditor.setBackgroundColor(Color.parseColor("#33FFFFFF"));
                }
                else {
                    nameEditor.setBackgroundColor(Color.TRANSPARENT);
                    editIcon.setImageResource(R.drawable.edit);
                    editIcon.setVisibility(View.INVISIBLE);
                    nameEditor.setEnabled(true);
                }

            }
        });

        nameEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Matches an Enter key event, or the Done action when no key event comes with it.
                if ((event != null && (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    nameEditor.clearFocus();
                    editIcon.setVisibility(View.INVISIBLE);
                    editIcon.setImageResource(R.drawable.edit);
                    LauncherState.selectedIconView.setTag(R.string.TAG_APP_NAME, nameEditor.getText().toString());
                    saveFolderName(context, appInfo.get(0), nameEditor);
                    nameEditor.setBackgroundColor(Color.TRANSPARENT);
                }
                // Returning false leaves the action to default handling after the save.
                return false;
            }
        });

        RecyclerView rv = new RecyclerView(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        rv.setLayoutParams(llp);
        // Placed below the header row by itemWidth, with the same amount of bottom padding.
        rv.setY(itemWidth);
        rv.setPadding(0,0,0,itemWidth);
        LauncherState.popupLayout.addView(rv);
        // The empty listener makes the list view clickable, but a tap on it does nothing.
        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Cell size serves as icon width and height, the unit as icon padding, the theme colour as
        // icon colour, and 60 percent of the cell as badge size. Constructing the adapter also
        // appends its add entry to appInfo.
        FolderAppAdapter folderAppListingAdapter = new FolderAppAdapter(context, activity, appInfo, LauncherState.viewHolder.getScreenWidth(), colorCode, LauncherState.viewHolder.getTypeface(), LauncherState.viewHolder.getCellSize(), LauncherState.viewHolder.getFontSize(),
                LauncherState.viewHolder.getCellSize(), LauncherState.viewHolder.getShapeNumber(), LauncherState.viewHolder.getUnit(),
                LauncherState.viewHolder.getThemeColor(), LauncherState.viewHolder.getCellSize() * 60 / 100, LauncherState.viewHolder.getCellSize() * 60 / 100) ;
        rv.setAdapter(folderAppListingAdapter);

        // Four columns, scrolling vertically.
        LinearLayoutManager glm = new WrapContentGridLayoutManager(context, 4) ;
        glm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(glm);

        Animation anim= AnimationUtils.loadAnimation(context,R.anim.bottom_up);
        LauncherState.popupLayout.startAnimation(anim);

        return LauncherState.popupLayout;
    }

    /**
     * The folder icon's label is updated only when the slot has exactly two children and the
     * second is a TextView. The name is always stored under appInfo's icon key.
     */
    private static void saveFolderName(final Context context, final AppInfo appInfo, EditText editText) {
        // selectedIconView must be a RelativeLayout here, or this cast throws.
        int count = ((RelativeLayout) LauncherState.selectedIconView).getChildCount();
        if(count == 2) {
            View lastChild = ((RelativeLayout) LauncherState.selectedIconView).getChildAt(1);
            if(lastChild instanceof TextView) {
                TextView tv = (TextView) ((RelativeLayout) LauncherState.selectedIconView).getChildAt(1);
                tv.setText(editText.getText().toString());
                // Long names are cut off with an ellipsis at the end.
                tv.setEllipsize(TextUtils.TruncateAt.END);
            }
        }
        // The name is stored even when the label above was not updated.
        IconArranger.saveFolderName(context, appInfo.getIconKey(), editText.getText().toString());
    }
}
