/*
 * Shows a list of AppItem entries as rows, each holding a shaped icon frame, the app name and a
 * checkbox, with tap-to-select. Rows are built in code by createItemLayout, and AppViewHolder
 * finds the row's parts by child index, so both must keep the same child order. Each bind writes
 * the row's position and selection into view tags, and the holder's click handler reads those
 * tags, flips the selection in the AppItem and writes the new value back. An icon that is not yet
 * stored on its AppItem is loaded on a new thread and stored on the UI thread.
 */
package com.alvaria.archightech.launcher.pro.folder;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.widget.factory.LayoutFactory;

import java.util.List;

public class AppSelectAdapter extends RecyclerView.Adapter<AppSelectAdapter.AppViewHolder> {
    private final Context context;
    private final Activity activity;
    private List<AppItem> items;
    /**
     * Replaced with a new empty map on every bind, so it only ever holds the position being bound;
     * the checkbox state really comes from AppItem.isSelected.
     */
    private SparseArray<Boolean> checkedStates;
    private PackageManager packageManager;
    private int itemWidth;
    private int tileWidth, tileHeight,shapeNumber,unit;
    private int iconWidth, iconHeight, textSize;
    private String colorCode;
    private Typeface typeface;

    public AppSelectAdapter(Context context, Activity activity, List<AppItem> items, int itemWidth, int tileWidth, int tileHeight, int shapeNumber, int unit, String colorCode, int iconWidth, int iconHeight, int textSize, Typeface typeface) {

        this.context = context;
        this.activity = activity;
        this.items = items;
        this.itemWidth = itemWidth;
        checkedStates = new SparseArray<Boolean>();
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.shapeNumber = shapeNumber;
        this.unit = unit;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.textSize = textSize;
        this.colorCode = colorCode;
        this.typeface = typeface;
        packageManager = context.getPackageManager();
        LauncherState.appListChanged = true;
    }

    private LinearLayout createItemLayout()
    {
        // Spacing scales with the row width, e.g. itemWidth 1080 gives a margin of 9 px, a left
        // row padding of 18 and a name padding of 27.
        int margin = itemWidth/120;

        LinearLayout itemLayout = new LinearLayout(context);
        // Each row is 10% taller than a tile, e.g. tileHeight 200 gives 220 px.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tileHeight*110/100);
        itemParams.setMargins(margin, margin, margin, margin);
        itemLayout.setLayoutParams(itemParams);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setPadding(2*margin, 0, 0,0 );

        itemLayout.setBackgroundColor(Color.TRANSPARENT);

        // The icon frame must be the row's first child, and the ImageView added below must be its
        // first child, because AppViewHolder casts them by index.
        RelativeLayout iconFrame = LayoutFactory.create(context, shapeNumber,tileWidth, tileHeight, unit, colorCode, colorCode);
        RelativeLayout.LayoutParams iconFrameParams = new RelativeLayout.LayoutParams(tileWidth, tileHeight);
        iconFrameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        iconFrame.setLayoutParams(iconFrameParams);

        iconFrame.setBackgroundColor(Color.TRANSPARENT);

       iconFrame.setGravity(Gravity.CENTER_HORIZONTAL);

        itemLayout.addView(iconFrame);

        ImageView iconView = new ImageView(context);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(this.iconWidth,this.iconHeight);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView.setLayoutParams(iconParams);

        iconFrame.addView(iconView);



        TextView nameView = new TextView(context);
        // The name takes 65% of the row width, e.g. 702 px for itemWidth 1080.
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams((itemWidth*65)/100, LinearLayout.LayoutParams.WRAP_CONTENT);
        nameView.setLayoutParams(nameParams);
        nameView.setGravity(Gravity.START);

        nameView.setPadding(3*margin, 0, 0, 0);

        LauncherUtils.styleTextView(nameView, 14, this.textSize,"FFFFFF", typeface, Typeface.NORMAL);

        itemLayout.addView(nameView);

        CheckBox cbSelectApp = new CheckBox(context);
        cbSelectApp.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The checkbox takes no focus and no clicks, so a tap anywhere on the row reaches the
        // row's own click listener, which flips the checkbox itself.
        cbSelectApp.setFocusable(false);
        cbSelectApp.setFocusableInTouchMode(false);
        cbSelectApp.setClickable(false);
        cbSelectApp.setGravity(Gravity.RIGHT);
        // Lollipop and later can tint the checkbox directly; older releases go through
        // CompoundButtonCompat to get the same white tint.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cbSelectApp.setButtonTintList(ColorStateList.valueOf(Color.WHITE));
        } else {
            CompoundButtonCompat.setButtonTintList(cbSelectApp, ColorStateList.valueOf(Color.WHITE));
        }

        itemLayout.addView(cbSelectApp);

        return  itemLayout;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView iconView;
        TextView nameView;
        CheckBox cb;


        /**
         * The casts depend on the layout built by createItemLayout: child 0 is the icon frame
         * holding the icon, child 1 the name, child 2 the checkbox.
         */
        AppViewHolder(LinearLayout itemLayout) {
             super(itemLayout);
            iconView = (ImageView) ((RelativeLayout)itemLayout.getChildAt(0)).getChildAt(0);
             nameView = (TextView) itemLayout.getChildAt(1);
             cb = (CheckBox) itemLayout.getChildAt(2);
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);

        }


        @Override
        public void onClick(View v) {
            try {
                // Both tags are written in onBindViewHolder; a row clicked before being bound has
                // no tags, and the cast of a missing tag throws, which lands in the catch below.
                int currentPos = (int) v.getTag(R.string.TAG_POSITION);
                boolean value = (boolean) v.getTag(R.string.TAG_TRUE_FALSE);
                cb.setTag(currentPos);
                // The checkbox flips from its own state while the item flips from the tag; both
                // were set from the same AppItem at bind time, so they stay in step.
                cb.setChecked(!cb.isChecked());

                // A tag of true means the row was selected, so the click deselects it; false
                // selects it.
                if (value) {
                    items.get(currentPos).setSelected(false);
                } else {
                    items.get(currentPos).setSelected(true);
                }
                // The tag is refreshed so that the next click on this row flips the selection
                // back.
                itemView.setTag(R.string.TAG_TRUE_FALSE, items.get(currentPos).isSelected());

            }
            catch(Exception e){
                // Any failure in the click handling ends the whole activity rather than leaving
                // the row half updated.
                activity.finish();
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long press as handled, so it has no further effect.
            return true;
        }
    }

    @Override
    public AppSelectAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout itemLayout = createItemLayout();

        AppSelectAdapter.AppViewHolder viewHolder = new AppSelectAdapter.AppViewHolder(itemLayout);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AppSelectAdapter.AppViewHolder holder, final int position)
    {
        // The range check below guards pos, which the text and tags use, while icon loading
        // indexes the list with the position argument.
        final int pos = holder.getAdapterPosition();


        if (items != null) {

            if (pos>=0 && pos<items.size()) {
            Drawable d = items.get(position).getIcon();

            // A stored drawable is shown at once, with no thread started.
            if (d != null) {
                holder.iconView.setImageDrawable(d);
            } else {
                // Icon not cached yet: no icon until it loads off the UI thread
                holder.iconView.setImageDrawable(null);
                // One thread is started per bind of an uncached item, so scrolling over many rows
                // starts many short loads.
                Thread thread = new Thread(new Runnable() {
                    public void run() {

                        final Drawable drawable = LauncherUtils.loadAppIcon(context, items.get(position).getActivityName(), items.get(position).getPackageName(), packageManager,null);
                        activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // Caching the loaded icon in the AppItem lets later binds skip the
                                // thread. A row rebound to another app meanwhile keeps its icon.
                                items.get(position).setIcon(drawable);
                                // The icon is shown only if this holder still sits at the position
                                // it was loaded for.
                                if (holder.getAdapterPosition() == position) {
                                    holder.iconView.setImageDrawable(drawable);
                                }
                            }
                        });

                    }

                });

                thread.start();
            }

            Boolean checked;
            // Cleared here, so after this bind the map holds just the entry for pos.
            checkedStates = new SparseArray<Boolean>();
            holder.nameView.setText(items.get(pos).getAppName());
            // TAG_POSITION and TAG_TRUE_FALSE are read by AppViewHolder.onClick; the name, package
            // and activity tags are not read anywhere in this adapter.
            holder.itemView.setTag(R.string.TAG_POSITION, pos);
            holder.itemView.setTag(R.string.TAG_APP_NAME, items.get(pos).getAppName());
            holder.itemView.setTag(R.string.TAG_APP_PACKAGE_NAME, items.get(pos).getPackageName());
            holder.itemView.setTag(R.string.TAG_APP_ACTIVITY_NAME, items.get(pos).getActivityName());
            if (items.get(pos).isSelected()) {
                checkedStates.put(pos, true);
                holder.itemView.setTag(R.string.TAG_TRUE_FALSE, items.get(pos).isSelected());
            } else {
                holder.itemView.setTag(R.string.TAG_TRUE_FALSE, items.get(pos).isSelected());
                checkedStates.put(pos, false);
            }

                // The put above always stores a value for pos, so the false default never applies
                // here.
                checked = checkedStates.get(pos, false);

            holder.cb.setChecked(checked);
        }
            }

    }
}
