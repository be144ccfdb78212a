/*
 * Builds the small icon previews inside a home-screen icon's background layout, and applies folder
 * and app edits to the selected icon. arrangeIcons empties the layout and then fills it in one of
 * two ways. It either places up to four icons around the centre, or it fills a square grid whose
 * size follows how many cells the shape spans. Each icon image is loaded on a worker thread and
 * set on the UI thread. The edit methods share one sequence: read the icon number and IconSpec
 * tags from LauncherState.selectedIconView, write to AppDatabase, reload LauncherState.apps, close
 * the database, then redraw that icon with populateIconLayout.
 */
package com.alvaria.archightech.launcher.pro.folder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvaria.archightech.launcher.pro.Launcher;
import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.database.AppDatabase;
import com.alvaria.archightech.launcher.pro.model.AppInfo;
import com.alvaria.archightech.launcher.pro.utils.IconSpec;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.utils.LauncherViewHolder;

import java.util.List;

/**
 * Lays out app icons inside a background layout and keeps the selected home icon, its database row
 * and LauncherState.apps in step after edits.
 */
public class IconArranger {
    /**
     * Does nothing when alist is null or when the design type matches neither style. iconSpec must
     * be non-null because its design type is read first. Each style branch calls removeAllViews
     * before adding views, so calling this again replaces the earlier preview instead of stacking
     * on it.
     */
    public static void arrangeIcons(final Context context, final Activity activity, RelativeLayout img_relative_bg, final List<AppInfo> alist, final AppInfo appInfo, IconSpec iconSpec) {


        if (alist != null) {
            if ("ICON_DESIGN_NORMAL_STYLE".equals(iconSpec.getDesignType())) {
                // Example: width 200 and shape percents of 100 give a 200 by 200 area. With
                // folderSizePercent() at 80, the layout width is 160, the radius
                // (img_layout_height) is 48 and each icon is 60 pixels square. All of this is
                // integer math, so fractions are dropped at each step.
                int img_relative_width = iconSpec.getWidth() * iconSpec.getShapeWidthPer() / 100;
                int img_relative_height = iconSpec.getWidth() * iconSpec.getShapeHeightPer() / 100;
                double angle = 0;
                int img_layout_width = img_relative_width * folderSizePercent() / 100;
                int img_layout_height = img_layout_width * 30 / 100;
                int img_app_icon_w_h = img_layout_width * 38 / 100;

                img_relative_bg.removeAllViews();
                for (int i = 0; i < alist.size(); i++) {
                    if (alist.get(i).getAppName() == null) {
                        continue;
                    }
                    // Only list indices 0 to 3 are drawn. A null-named entry skips its own slot
                    // and leaves that diagonal empty; it does not shift later entries into that
                    // slot. Indices above 3 stop here or are skipped by the check below, so a null
                    // name at index 4 still cannot place index 5.
                    if (i == 4) {
                        break;
                    }
                    // The first four icons sit on the diagonals around the centre.
                    if (i == 0) {
                        angle = 3.9269908169872414;
                    }
                    if (i == 1) {
                        angle = 2.356194490192345;
                    }
                    if (i == 2) {
                        angle = -0.7853981633974483;
                    }
                    if (i == 3) {
                        angle = 0.7853981633974483;
                    }
                    if (!(i == 0 || i == 1 || i == 2 || i == 3)) {
                        continue;
                    }

                    // The centre's x is halved as an int before it widens to double. The point is
                    // the centre plus the radius times sin(angle) in x and cos(angle) in y.
                    // Tracing i = 0 with the numbers above: sin and cos are both about -0.707, so
                    // x and y are both 100 - 33.9 = 66.1.
                    double xtemp = img_relative_width / 2;
                    double ytemp = img_layout_height;

                    xtemp = xtemp + ytemp * Math.sin(angle);

                    double ftemp = img_relative_height / 2;

                    ytemp = ytemp * Math.cos(angle);
                    ftemp = ftemp + ytemp;

                    ImageView imgView_app_icon = new ImageView(context);
                    final ImageView app_icon = imgView_app_icon;
                    RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                            img_app_icon_w_h, img_app_icon_w_h);
                    imgView_app_icon.setLayoutParams(lay);
                    // Subtracting half the icon size centres the view on the computed point. In
                    // the example the position becomes 66 - 30 = 36 on each axis.
                    app_icon.setX((int) xtemp - img_app_icon_w_h / 2);
                    app_icon.setY((int) ftemp - img_app_icon_w_h / 2);
                    img_relative_bg.addView(imgView_app_icon);
                    // position is a final copy of i for this pass, so the worker thread reads the
                    // entry this view was created for.
                    final int position = i;
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            final Drawable icon = LauncherUtils.loadAppIcon(context, alist.get(position).getActivityName(), alist.get(position).getPackageName(), null, null);
                            activity.runOnUiThread((new Runnable() {
                                @Override
                                public void run() {
                                    app_icon.setImageDrawable(icon);
                                }
                            }));
                        }
                    };

                    // Each icon starts its own thread. The drawable is loaded off the UI thread,
                    // and only setImageDrawable goes back through runOnUiThread, because Android
                    // views are changed on the UI thread.
                    new Thread(task).start();
                }
            } else if ("ICON_DESIGN_WINDOW_STYLE".equals(iconSpec.getDesignType())) {
                int img_relative_width = iconSpec.getWidth() * iconSpec.getShapeWidthPer() / 100;
                int img_relative_height = iconSpec.getHeight() * iconSpec.getShapeHeightPer() / 100;
                // img_relative_wh is the span of one launcher cell at this shape percent.
                // Comparing it with the shape width picks a grid: equal gives 2x2 (cap 4), double
                // gives 3x3 (cap 9), and four times gives a 6-column grid (cap 18). Any other
                // ratio adds no views.
                int img_relative_wh = Launcher.cellSize * iconSpec.getShapeWidthPer() / 100;
                int img_app_icon_w_h = img_relative_wh * 34 / 100;

                img_relative_bg.removeAllViews();


                if (img_relative_wh == img_relative_width) {
                    for (int i = 0; i < alist.size(); i++) {
                        int maxIcons = 4;
                        // Example: cellSize 200 at 100 percent gives a span of 200 and icons of
                        // 68. counter is 50 - 34 = 16 and the step is 100, so icons sit at 16 and
                        // 116 on each axis. That layout assumes the height reaches past 116.
                        int counter = img_relative_wh / 4 - img_app_icon_w_h / 2;
                        int count = 0;
                        for (int j = counter; j < img_relative_height; j += img_relative_wh / 2) {

                            for (int k = counter; k < img_relative_width; k += img_relative_wh / 2) {

                                // Placement stops once one view per list entry (up to the grid's
                                // cap) exists, and the check after the row ends the row loop too.
                                if (Math.min(alist.size(), maxIcons) <= count) {
                                    break;
                                }

                                ImageView img_app_icon = new ImageView(context);

                                RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                                        img_app_icon_w_h, img_app_icon_w_h);
                                img_app_icon.setLayoutParams(lay);
                                img_app_icon.setX(k);
                                img_app_icon.setY(j);
                                img_relative_bg.addView(img_app_icon);
                                // count doubles as the list index. Icons fill row by row in list
                                // order, stopping at the list's size or the cap, whichever is
                                // smaller.
                                loadIconInto(context, activity, img_app_icon, alist.get(count));
                                count++;
                            }

                            if (Math.min(alist.size(), maxIcons) <= count) {
                                break;
                            }
                        }
                        // One pass places the whole grid.
                        break;
                    }
                } else if (img_relative_wh * 2 == img_relative_width) {
                    for (int i = 0; i < alist.size(); i++) {
                        int maxIcons = 9;
                        // Example: a span of 200 inside a width of 400 gives icons of 68. counter
                        // is 400 / 6 - 34 = 66 - 34 = 32 and the step is 400 / 3 = 133, so the
                        // columns fall at 32, 165 and 298.
                        int counter = img_relative_wh * 2 / 6 - img_app_icon_w_h / 2;
                        int count = 0;
                        for (int j = counter; j < img_relative_height; j += img_relative_wh * 2 / 3) {

                            for (int k = counter; k < img_relative_width; k += img_relative_wh * 2 / 3) {

                                if (Math.min(alist.size(), maxIcons) <= count) {
                                    break;
                                }

                                ImageView img_app_icon = new ImageView(context);

                                RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                                        img_app_icon_w_h, img_app_icon_w_h);
                                img_app_icon.setLayoutParams(lay);
                                img_app_icon.setX(k);
                                img_app_icon.setY(j);
                                img_relative_bg.addView(img_app_icon);
                                loadIconInto(context, activity, img_app_icon, alist.get(count));
                                count++;
                            }

                            if (Math.min(alist.size(), maxIcons) <= count) {
                                break;
                            }
                        }
                        // One pass places the whole grid.
                        break;
                    }
                } else if (img_relative_wh * 4 == img_relative_width) {
                    for (int i = 0; i < alist.size(); i++) {
                        int maxIcons = 18;
                        // Example: a span of 200 inside a width of 800 gives counter 66 - 34 = 32
                        // and a step of 133. That yields columns at 32, 165, 298, 431, 564 and
                        // 697. The cap of 18 fills at most three such rows.
                        int counter = img_relative_wh * 4 / 12 - img_app_icon_w_h / 2;
                        int count = 0;
                        for (int j = counter; j < img_relative_height; j += img_relative_wh * 4 / 6) {

                            for (int k = counter; k < img_relative_width; k += img_relative_wh * 4 / 6) {

                                if (Math.min(alist.size(), maxIcons) <= count) {
                                    break;
                                }


                                ImageView img_app_icon = new ImageView(context);

                                RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                                        img_app_icon_w_h, img_app_icon_w_h);
                                img_app_icon.setLayoutParams(lay);
                                img_app_icon.setX(k);
                                img_app_icon.setY(j);
                                img_relative_bg.addView(img_app_icon);
                                loadIconInto(context, activity, img_app_icon, alist.get(count));
                                count++;
                            }

                            if (Math.min(alist.size(), maxIcons) <= count) {
                                break;
                            }
                        }
                        // One pass places the whole grid.
                        break;
                    }
                }
            }


        }
    }

    public static void updateIconText(Context context, Activity activity, String iconName, String packageName, String className) {
        if(LauncherState.selectedIconView!=null) {
            // TAG_ICON_NUM is used both as the row passed to AppDatabase and as the index into the
            // reloaded LauncherState.apps. The (int) cast unboxes the tag, so a view without this
            // tag throws NullPointerException.
            int tag = (int) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_NUM);
            IconSpec iconSpec = (IconSpec) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_SPEC);
            RelativeLayout launcherLayout = (RelativeLayout) LauncherState.selectedIconView;

            // A new AppDatabase is opened and closed on every call. Closing happens before the
            // redraw, so populateIconLayout works only from the in-memory list.
            AppDatabase appDatabase = new AppDatabase(context);
            appDatabase.open();
            appDatabase.updateApp(context, tag, iconName, packageName, className);
            // apps is reloaded after the update and before the redraw, so the redraw sees the row
            // just written.
            LauncherState.apps = appDatabase.getAllApps(context);
            appDatabase.close();
            LauncherUtils.populateIconLayout(context, activity, LauncherState.apps.get(tag), iconSpec, launcherLayout);
        }
    }

    public static void replaceFolderWithApp(Context context, Activity activity, String appName, String packageName, String activityName, String folderKey) {
       if(LauncherState.selectedIconView!=null) {
            int tag = (int) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_NUM);
            IconSpec iconSpec = (IconSpec) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_SPEC);
            RelativeLayout launcherLayout = (RelativeLayout) LauncherState.selectedIconView;
            AppDatabase appDatabase = new AppDatabase(context);
            appDatabase.open();
            // The folder row is updated before the reload, so LauncherState.apps.get(tag) below
            // sees the app that replaced the folder.
            appDatabase.updateIconFolder(tag, appName, packageName, activityName, folderKey);
            LauncherState.apps = appDatabase.getAllApps(context);
            appDatabase.close();
            LauncherUtils.populateIconLayout(context, activity, LauncherState.apps.get(tag), iconSpec, launcherLayout);

            LauncherViewHolder folderHolder = LauncherState.viewHolder;
            // viewHolder and its pager are checked for null here, so this method still finishes
            // when no folder pager exists.
            if (folderHolder != null && folderHolder.getPager() != null) {
                // The pager is shown again, and the container gets black at alpha 0xD9 (about
                // 85% opaque).
                LauncherState.viewHolder.getPager().setVisibility(View.VISIBLE);
            }
            RelativeLayout folderContainer = LauncherState.dialogContainer;
            if (folderContainer != null) {
                folderContainer.setBackgroundColor(Color.parseColor("#D9000000"));
            }

        }
    }

    public static void removeFolderItem(Context context, Activity activity, String folderKey, int itemIndex) {
        if(LauncherState.selectedIconView!=null) {
            int tag = (int) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_NUM);
            IconSpec iconSpec = (IconSpec) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_SPEC);
            RelativeLayout launcherLayout = (RelativeLayout) LauncherState.selectedIconView;
            AppDatabase appDatabase = new AppDatabase(context);
            appDatabase.open();
            // The row is chosen by itemIndex, while the redraw below uses the selected view's tag.
            appDatabase.removeFolderItem(itemIndex, folderKey);
            LauncherState.apps = appDatabase.getAllApps(context);
            appDatabase.close();
            LauncherUtils.populateIconLayout(context, activity, LauncherState.apps.get(tag), iconSpec, launcherLayout);
        }
    }

    /**
     * This method does not need a selected view and does not redraw anything. Only the database
     * row and the cached LauncherState.apps list change, so a visible label updates only when
     * something else redraws it.
     */
    public static void saveFolderName(Context context, String folderKey, String folderName) {
        AppDatabase appDatabase = new AppDatabase(context);
        appDatabase.open();
        appDatabase.saveFolderName(folderKey, folderName);
        LauncherState.apps = appDatabase.getAllApps(context);
        appDatabase.close();
    }

    public static void showFolderPopup(Context context, Activity activity, List<AppItem> appItemList, String folderKey, String folderName) {
        if(LauncherState.selectedIconView!=null) {
            int tag = (int) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_NUM);
            IconSpec iconSpec = (IconSpec) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_SPEC);
            RelativeLayout launcherLayout = (RelativeLayout) LauncherState.selectedIconView;
            AppDatabase appDatabase = new AppDatabase(context);
            appDatabase.open();
            // clearFolder runs before insertFolderItems, and both run before getAllApps. This
            // ensures the reloaded list and the header built from it reflect appItemList.
            appDatabase.clearFolder(folderKey);
            appDatabase.insertFolderItems(appItemList);
            LauncherState.apps = appDatabase.getAllApps(context);
            appDatabase.close();
            LauncherUtils.populateIconLayout(context, activity, LauncherState.apps.get(tag), iconSpec, launcherLayout);
            // Unlike replaceFolderWithApp, this dereferences dialogContainer and viewHolder without
            // checks, so both must be set whenever a view is selected.
            LauncherState.dialogContainer.removeAllViews();
            LauncherState.dialogContainer.setBackgroundColor(Color.parseColor("#33000000"));
            // The header takes its folder list from the freshly reloaded LauncherState.apps entry,
            // not from appItemList. Its styling and pager come from LauncherState.viewHolder.
            LauncherState.dialogContainer.addView(FolderHeader.createHeader(context, activity, LauncherState.viewHolder.getScreenWidth(
            ), LauncherState.apps.get(tag).getFolderList(), folderName, LauncherState.viewHolder.getThemeColor(
            ), LauncherState.viewHolder.getTypeface(
            ), LauncherState.viewHolder.getFontSize(
            ), LauncherState.viewHolder.getFontColor(
            ), LauncherState.viewHolder.getPager(
            ), LauncherState.viewHolder.getCellSize()));
            // The container is shown only after its header is added, so it never appears empty.
            LauncherState.dialogContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The folder preview's share of the shape width, in percent: the folder size Launcher derives
     * from ICON_FOLDER_SIZE_PER over the shape width (80 when the holder is not set yet).
     */
    private static int folderSizePercent() {
        // Example: a shape width of 200 and a folder size of 160 give 160 * 100 / 200 = 80. The
        // guard also returns 80 when either value is zero or negative, which keeps the division
        // from dividing by zero.
        LauncherViewHolder holder = LauncherState.viewHolder;
        if (holder == null || holder.getShapeWidth() <= 0 || holder.getFolderSize() <= 0) {
            return 80;
        }
        return holder.getFolderSize() * 100 / holder.getShapeWidth();
    }

    /**
     * Loads the app's icon on its own thread and sets it on the UI thread. The "ADD" entry (null
     * name) keeps its cell empty.
     */
    private static void loadIconInto(final Context context, final Activity activity, final ImageView view, final AppInfo app) {
        if (app.getAppName() == null) {
            return;
        }
        // Each call starts one thread, just as the normal style does inline. The view and app are
        // final so the runnables can capture them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable icon = LauncherUtils.loadAppIcon(context, app.getActivityName(), app.getPackageName(), null, null);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageDrawable(icon);
                    }
                });
            }
        }).start();
    }
}
