/*
 * Adapts a list of notes to a ListView, producing one rounded, theme-tinted row per note with a
 * single-line title above a single-line description. Screen width, margin unit, typeface and theme
 * colour are read once from LauncherState.viewHolder when the adapter is constructed. Each getView
 * call then sizes and fills a recycled or newly inflated row from those values. The adapter keeps
 * the caller's list reference, so changes made to that list show up after notifyDataSetChanged.
 */
package com.alvaria.archightech.launcher.pro.notes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;

public class NotesListAdapter extends BaseAdapter {
    private ArrayList<Note> items;
    private Context context;
    private int screenWidth;
    private int horizontalMargin;
    private Typeface typeface;
    private String colorHex;

    public NotesListAdapter(ArrayList<Note> items, Context context, Activity activity) {
        this.items = items;
        this.context = context;

        // These values are captured once, so a later size or theme change in viewHolder does not
        // reach rows built by this adapter.
        this.screenWidth = LauncherState.viewHolder.getScreenWidth();
        horizontalMargin = LauncherState.viewHolder.getUnit();
        typeface = LauncherState.viewHolder.getTypeface();
        colorHex = LauncherState.viewHolder.getThemeColor();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, not the Note; callers read the note from the list directly.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Row layout
        NotesRowHolder holder = null;

        // Child views are inflated and cached in a holder only when ListView offers no recycled
        // row; a recycled row already carries its holder in its tag.
        if(view==null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = vi.inflate(R.layout.notes_list_row_layout, null);

            holder = new NotesRowHolder();
            holder.rowLayout = view.findViewById(R.id.noteListRowLayout);
            // The two-character prefix becomes the alpha byte of the #AARRGGBB string that
            // Color.parseColor accepts.
            holder.rowLayout.setBackgroundColor(Color.parseColor("#" + "26" + colorHex));

            holder.titleView = view.findViewById(R.id.title);
            holder.descriptionView = view.findViewById(R.id.description);

            view.setTag(holder);
        } else {
            holder = (NotesRowHolder)view.getTag();
        }
        // Any exception thrown while sizing or filling the row is caught, and the row is returned
        // in whatever state it reached.
        try {
            // Data layout
            AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(screenWidth - (horizontalMargin * 2), screenWidth / 6);
            holder.rowLayout.setLayoutParams(absParams);
            holder.rowLayout.setX(horizontalMargin);
            LauncherUtils.setRoundedGroupBackground(holder.rowLayout, "40" + colorHex, "00000000", 0, 20);
            Note note = items.get(i);
            String title = note.getTitle();
            String description = note.getDescription();
            // The title line is the width minus eight units wide and half the row tall: 864 by 90
            // for width 1080 and unit 27.
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(screenWidth - horizontalMargin * 8, screenWidth / 12);
            holder.titleView.setLayoutParams(titleParams);
            holder.titleView.setText(title);
            holder.titleView.setTextColor(Color.parseColor("#" + "80" + colorHex));
            holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
            LauncherUtils.styleTextView(holder.titleView, 14, LauncherState.viewHolder.getFontSize(), LauncherState.viewHolder.getFontColor(), typeface, Typeface.BOLD);
            holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
            holder.titleView.setMaxLines(1);
            // With width 1080, titlePadding is 18, which gives 54 on the left and 18 on the right
            // for both the title and the description.
            int titlePadding = screenWidth / 60;
            holder.titleView.setPadding(titlePadding * 3, 0, titlePadding, 0);

            RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(screenWidth - horizontalMargin * 8, screenWidth / 12);
            holder.descriptionView.setLayoutParams(descParams);
            holder.descriptionView.setText(description);
            // Pushes the description down by half the row height (90 for width 1080), so the two
            // 90-tall lines stack inside the 180-tall row.
            holder.descriptionView.setY(screenWidth / 12.0F);
            holder.descriptionView.setTextColor(Color.DKGRAY);
            holder.descriptionView.setGravity(Gravity.CENTER_VERTICAL);
            LauncherUtils.styleTextView(holder.descriptionView, 12, LauncherState.viewHolder.getFontSize(), LauncherState.viewHolder.getFontColor(), typeface, Typeface.NORMAL);
            holder.descriptionView.setEllipsize(TextUtils.TruncateAt.END);
            holder.descriptionView.setMaxLines(1);
            holder.descriptionView.setPadding(titlePadding * 3, 0, titlePadding, 0);
        } catch (Exception e){

        }
        return view;
    }

    static class NotesRowHolder
    {
        RelativeLayout rowLayout;
        TextView titleView;
        TextView descriptionView;
    }
}
