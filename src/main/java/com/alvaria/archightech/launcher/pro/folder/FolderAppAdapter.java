/*
 * Fills a folder's grid with one tile per app, plus a trailing add tile marked by an AppInfo whose
 * icon type is "ADD". The constructor appends that entry to the list it is given. getItemViewType
 * maps it to view type 1 and every other entry to 0, and onCreateViewHolder builds the matching
 * row in code. onBindViewHolder fills app tiles, loading each icon on a worker thread, and stores
 * the names and the position as view tags that AppViewHolder's click handlers read back. Each
 * click handler first drops the list's last entry, which is the add entry when the constructor
 * appended one, then opens the picker, launches the app or opens the folder dialog.
 */
package com.alvaria.archightech.launcher.pro.folder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.Launcher;
import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.widget.factory.LayoutFactory;

import java.util.List;

public class FolderAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final Activity activity;
    /**
     * This is the list object passed in, not a copy, so the constructor's add entry and the
     * removals in the click handlers also change the caller's list.
     */
    private List<AppInfo> appInfo;
    private int screenWidth;
    private String folderColorCode;
    private Typeface typeface;
    private int itemWidth;
    private int itemHeight;
    private int shapeNumber;
    private int iconPadding;
    private int labelSize;
    /**
     * Size of the thumb image centred inside each icon. FolderHeader passes 60 percent of the cell
     * size for both width and height, e.g. 90 for a 150-pixel cell.
     */
    private int badgeWidth;
    private int badgeHeight;
    private String iconColor;

    public FolderAppAdapter(final Context context, final Activity activity, final List<AppInfo> appInfo,
                            final int screenWidth, final String folderColorCode, final Typeface typeface,
                            final int itemWidth, final int labelSize, final int itemHeight,
                            final int shapeNumber, final int iconPadding,
                            final String iconColor, final int badgeWidth, final int badgeHeight){
        this.context=context;
        this.activity=activity;
        this.appInfo = appInfo;
        this.screenWidth = screenWidth;
        this.folderColorCode = folderColorCode;
        this.typeface = typeface;
        this.itemWidth = itemWidth;
        this.labelSize = labelSize;
        this.itemHeight = itemHeight;
        this.shapeNumber = shapeNumber;
        this.iconPadding = iconPadding;
        this.badgeWidth = badgeWidth;
        this.badgeHeight = badgeHeight;
        this.iconColor = iconColor;

        // A trailing "ADD" entry renders the add button
        if(appInfo.size() > 0 && !"ADD".equals(appInfo.get(appInfo.size() - 1).getIconType())) {
            // An empty list gets no add entry, and a list that already ends with one is left
            // alone, so building a new adapter over the same list does not stack a second add
            // tile.
            this.appInfo.add(new AppInfo(0,null, null, null, "ADD", null, null));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add tile and 0 an app tile. onBindViewHolder repeats this same test to
        // choose which holder class to cast to.
        if("ADD".equals(appInfo.get(position).getIconType())) {
            return 1;
        }
        else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // Counts the add entry too, so three apps with the add entry appended give four items.
        return appInfo.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {


        // Only 0 and 1 come from getItemViewType, so every other type gets the add button.
        if(viewType == 0) {
            LinearLayout layout = createAppItem();
            return new AppViewHolder(layout);
        }
        else {
            LinearLayout layout = createAddButton();
            return new AddViewHolder(layout);
        }

    }

    private LinearLayout createAddButton() {
        // One percent of the screen width, used as the row margin on every side; a 1080-pixel
        // screen gives 10.
        int padding = screenWidth / 100;

        LinearLayout itemLayout = new LinearLayout(context);

        // Same row height as the app tiles, 160 percent of itemHeight (150 gives 240), so the add
        // tile lines up with them in the grid.
        LinearLayout.LayoutParams layoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight * 160/100);
        layoutRow.setMargins(padding, padding, padding, padding);
        itemLayout.setLayoutParams(layoutRow);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setBackgroundColor(Color.TRANSPARENT);

        ImageView addIcon = new ImageView(context);
        // Sized by Launcher.cellSize. It stays GONE until onBindViewHolder
        // shows it.
        RelativeLayout.LayoutParams iconRP = new RelativeLayout.LayoutParams(Launcher.cellSize, Launcher.cellSize);
        iconRP.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addIcon.setLayoutParams(iconRP);
        // Padding is twice the app icons' padding, which shrinks the plus image inside its
        // cell-sized box.
        addIcon.setPadding(iconPadding * 2, iconPadding * 2, iconPadding * 2, iconPadding * 2);
        addIcon.setVisibility(View.GONE);
        addIcon.setImageResource(R.drawable.add);

        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add tile exists only when the add entry is last in the list, so this removes
                // that entry before the picker opens.
                appInfo.remove(appInfo.size() - 1);

                // The folder popup is hidden rather than removed, and the picker from
                // FolderPopup.createView goes on top of it in the dialog container.
                LauncherState.popupLayout.setVisibility(View.GONE);
                // While the picker is open, Back applies it (Launcher.onBackPressed).
                LauncherState.folderOpen = true;
                LauncherState.dialogContainer.addView(FolderPopup.createView(context, activity));
            }
        });

        itemLayout.addView(addIcon);

        return itemLayout;

    }

    private LinearLayout createAppItem() {
        int padding = screenWidth / 100;

        LinearLayout itemLayout = new LinearLayout(context);

        LinearLayout.LayoutParams layoutRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight* 160/100);
        layoutRow.setMargins(padding, padding, padding, padding);
        itemLayout.setLayoutParams(layoutRow);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setBackgroundColor(Color.TRANSPARENT);

        // LayoutFactory builds the shaped icon at itemWidth by itemHeight, and the theme colour is
        // passed for both of its colour arguments.
        RelativeLayout icon = LayoutFactory.create(context, shapeNumber, itemWidth, itemHeight, iconPadding, iconColor, iconColor);
        RelativeLayout.LayoutParams il = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        il.addRule(RelativeLayout.CENTER_HORIZONTAL);
        icon.setLayoutParams(il);
        icon.setBackgroundColor(Color.TRANSPARENT);
        icon.setGravity(Gravity.CENTER_HORIZONTAL);

        itemLayout.addView(icon);

        // AppViewHolder reads the image as the icon's child 0 and the label as the row's child 1,
        // so these views must stay in the order they are added here.
        ImageView thumb = new ImageView(context);
        RelativeLayout.LayoutParams dm = new RelativeLayout.LayoutParams(badgeWidth, badgeHeight);
        dm.addRule(RelativeLayout.CENTER_IN_PARENT);
        thumb.setLayoutParams(dm);

        icon.addView(thumb);

        TextView nameTV = new TextView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, padding, 0, 0);
        nameTV.setLayoutParams(lp);
        nameTV.setGravity(Gravity.CENTER);
        // Labels are always white, whatever the folder or theme colour.
        LauncherUtils.styleTextView(nameTV, 12, labelSize, "FFFFFF", typeface, Typeface.NORMAL);

        itemLayout.addView(nameTV);

        return itemLayout;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The holder's current adapter position is used instead of the position argument. The
        // worker thread below compares against it to tell whether the tile has been rebound since.
        final int pos = holder.getAdapterPosition();

        // Same ADD test as getItemViewType, so the cast below matches the holder that
        // onCreateViewHolder built.
        if(!"ADD".equals(appInfo.get(pos).getIconType())) {
            final AppViewHolder appHolder = (AppViewHolder) holder;
            // The names are read here, on the UI thread that changes the list, and a recycled tile
            // shows no icon until its own one loads.
            final String activityName = appInfo.get(pos).getActivityName();
            final String packageName = appInfo.get(pos).getPackageName();
            appHolder.iconView.setImageDrawable(null);

            // The icon is loaded on a separate thread, and the drawable is set on the UI thread
            // because views may only change there, unless the tile was rebound meanwhile.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread. A new thread is started for every bind, including
                    // rebinds while scrolling.
                    final Drawable drawable = LauncherUtils.loadAppIcon(context, activityName, packageName, null, null);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tile recycled to another position fails this check and drops the
                            // late icon instead of showing the wrong app.
                            if (appHolder.getAdapterPosition() == pos) {
                                appHolder.iconView.setImageDrawable(drawable);
                            }
                        }
                    });

                }
            }).start();

            appHolder.labelView.setText(appInfo.get(pos).getAppName());
            // onClick reads the package and activity tags. onLongClick reads TAG_POSITION as its
            // index into appInfo.
            holder.itemView.setTag(R.string.TAG_APP_NAME, appInfo.get(pos).getAppName());
            holder.itemView.setTag(R.string.TAG_APP_PACKAGE_NAME, appInfo.get(pos).getPackageName());
            holder.itemView.setTag(R.string.TAG_APP_ACTIVITY_NAME, appInfo.get(pos).getActivityName());
            holder.itemView.setTag(R.string.TAG_POSITION, pos);
        }
        else {
            AddViewHolder addViewHolder = (AddViewHolder) holder;
            // The add icon is created GONE and becomes visible only here, on bind.
            addViewHolder.addIcon.setVisibility(View.VISIBLE);
        }

    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView labelView;
        ImageView iconView;

        AppViewHolder(LinearLayout row) {
            super(row);
            RelativeLayout icon = (RelativeLayout) row.getChildAt(0);
            iconView =  (ImageView) icon.getChildAt(0);
            labelView = (TextView) row.getChildAt(1);

            // The whole row, icon and label together, handles taps and long presses.
            row.setOnClickListener(this);
            row.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Drops the trailing add entry before launching, the same first step the other click
            // handlers take.
            appInfo.remove(appInfo.size() - 1);

            // Read from the row's tags set in onBindViewHolder rather than from appInfo.
            String packageName = (String) view.getTag(R.string.TAG_APP_PACKAGE_NAME);
            String activityName = (String) view.getTag(R.string.TAG_APP_ACTIVITY_NAME);
            LauncherUtils.hideKeyboard(activity);
            // The dialog container is emptied and hidden when it exists, which closes the folder
            // before launchGuarded starts the app.
            if(LauncherState.dialogContainer != null){
                LauncherState.dialogContainer.removeAllViews();
                LauncherState.dialogContainer.setVisibility(View.GONE);
            }
            LauncherUtils.launchGuarded(context, activity, packageName, activityName, LauncherState.viewHolder.getPager());
        }

        @Override
        public boolean onLongClick(View v) {

            // After this removal appInfo.size() counts apps alone. For example, three apps plus
            // the add entry give 4 entries, then 3, and 3 is the size passed to buildFolderDialog.
            appInfo.remove(appInfo.size() - 1);

            // The stored index stays valid after the removal, because only the last entry went and
            // every app tile sits before it.
            final int position = (int) v.getTag(R.string.TAG_POSITION);
            LauncherUtils.hideKeyboard(activity);
            LauncherState.dialogContainer.removeAllViews();
            // Passes the pressed row itself along with its AppInfo and index. The dialog replaces
            // whatever the container held.
            LauncherState.dialogContainer.addView(FolderDialogBuilder.buildFolderDialog(context, activity, screenWidth, folderColorCode, appInfo.get(position), typeface, appInfo.size(), position, (LinearLayout) v, itemWidth, labelSize));
            LauncherState.dialogContainer.setVisibility(View.VISIBLE);

            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    public class AddViewHolder extends RecyclerView.ViewHolder {

        ImageView addIcon;
        AddViewHolder(LinearLayout row) {
            super(row);

            // The add row holds only this image, at child 0.
            addIcon = (ImageView) row.getChildAt(0);
        }
    }


}
