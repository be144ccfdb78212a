package com.alvaria.archightech.launcher.pro.folder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
 * and LauncherState.homeIcons in step after edits.
 */
public class IconArranger {
    /**
     * A null alist leaves the layout untouched, and so does a design style other than the two
     * handled here; either handled style clears the layout first.
     */
    public static void arrangeIcons(final Context context, final Activity activity, RelativeLayout img_relative_bg, final List<AppInfo> alist, final AppInfo appInfo, IconSpec iconSpec) {


        if (alist != null) {
            if ("ICON_DESIGN_NORMAL_STYLE".equals(iconSpec.getIconDesignStyle())) {
                int img_relative_width = iconSpec.getParentWidth() * iconSpec.getWidthPercent() / 100;
                int img_relative_height = iconSpec.getParentWidth() * iconSpec.getHeightPercent() / 100;
                double angle = 0;
                int img_layout_width = img_relative_width * iconSpec.getIconLayoutPercent() / 100;
                int img_layout_height = img_layout_width * 30 / 100;
                int img_app_icon_w_h = img_layout_width * 38 / 100;

                img_relative_bg.removeAllViews();
                for (int i = 0; i < alist.size(); i++) {
                    // A null app name skips the entry but keeps its index, so that diagonal slot
                    // stays empty rather than being filled by the next app.
                    if (alist.get(i).getAppName() == null) {
                        continue;
                    }
                    if (i == 4) {
                        break;
                    }
                    // The first four icons sit on the diagonals around the centre.
                    if (i == 0) {
                        // Slots 0 to 3 are 5π/4, 3π/4, -π/4 and π/4 radians. Each icon centre is
                        // offset by the radius (img_layout_height) times sin for x and times cos
                        // for y.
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
                    // This is reached when an entry at index 4 or later has a null name, since
                    // that skips the break above; nothing beyond the fourth slot is ever placed.
                    if (!(i == 0 || i == 1 || i == 2 || i == 3)) {
                        continue;
                    }

                    // Halving happens in int before widening to double. Example: parent width 1000
                    // at 50% gives 500; 80% gives a 400 layout, radius 120 and icon 152. At π/4
                    // the offset is about 84.9, so x = 334 - 76 = 258.
                    double xtemp = img_relative_width / 2;
                    double ytemp = img_layout_height;

                    xtemp = xtemp + ytemp * Math.sin(angle);

                    double ftemp = img_relative_height / 2;

                    ytemp = ytemp * Math.cos(angle);
                    ftemp = ftemp + ytemp;

                    ImageView imgView_app_icon = new ImageView(context);
                    // The final copy is what the background task captures. The drawable always
                    // lands on the view made in this call, even if a later call has already
                    // removed it.
                    final ImageView app_icon = imgView_app_icon;
                    RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                            img_app_icon_w_h, img_app_icon_w_h);
                    imgView_app_icon.setLayoutParams(lay);
                    app_icon.setX((int) xtemp - img_app_icon_w_h / 2);
                    app_icon.setY((int) ftemp - img_app_icon_w_h / 2);
                    img_relative_bg.addView(imgView_app_icon);
                    final int position = i;
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            // Each icon loads on its own thread, and only setImageDrawable is
                            // posted back to the UI thread.
                            final Drawable icon = LauncherUtils.loadAppIcon(context, alist.get(position).getPackageName(), alist.get(position).getActivityName(), null, null);
                            activity.runOnUiThread((new Runnable() {
                                @Override
                                public void run() {
                                    app_icon.setImageDrawable(icon);
                                }
                            }));
                        }
                    };

                    new Thread(task).start();
                }
            } else if ("ICON_DESIGN_WINDOW_STYLE".equals(iconSpec.getIconDesignStyle())) {
                int img_relative_width = iconSpec.getParentWidth() * iconSpec.getWidthPercent() / 100;
                int img_relative_height = iconSpec.getParentHeight() * iconSpec.getHeightPercent() / 100;
                int img_relative_wh = iconSpec.getCellSize();
                int img_app_icon_w_h = img_relative_wh * 34 / 100;

                img_relative_bg.removeAllViews();


                // The cell size decides the grid. Equal to the width gives 2 columns, twice it
                // gives 3 columns, and four times it gives 6 columns. Any other ratio draws
                // nothing after clearing.
                if (img_relative_wh == img_relative_width) {
                    for (int i = 0; i < alist.size(); i++) {
                        if (i == 4) {
                            break;
                        }
                        // This centres each icon in its column. Example: a cell of 200 gives an
                        // icon of 68, a start of 50 - 34 = 16 and a step of 100, so columns sit at
                        // 16 and 116.
                        int counter = img_relative_wh / 4 - img_app_icon_w_h / 2;
                        int count = 0;
                        for (int j = counter; j < img_relative_height; j += img_relative_wh / 2) {

                            for (int k = counter; k < img_relative_width; k += img_relative_wh / 2) {

                                // Placement stops once one view per list entry exists, and the
                                // check after the row ends the row loop as well.
                                if (alist.size() <= count) {
                                    break;
                                }

                                ImageView img_app_icon = new ImageView(context);

                                RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                                        img_app_icon_w_h, img_app_icon_w_h);
                                img_app_icon.setLayoutParams(lay);
                                img_app_icon.setX(k);
                                img_app_icon.setY(j);
                                img_relative_bg.addView(img_app_icon);
                                count++;
                            }

                            if (alist.size() <= count) {
                                break;
                            }
                        }
                    }
                } else if (img_relative_wh * 2 == img_relative_width) {
                    for (int i = 0; i < alist.size(); i++) {
                        if (i == 9) {
                            break;
                        }
                        // Example: a cell of 150 gives a width of 300, an icon of 51, a start of
                        // 25 and a step of 100, so columns sit at 25, 125 and 225.
                        int counter = img_relative_wh * 2 / 6 - img_app_icon_w_h / 2;
                        int count = 0;
                        for (int j = counter; j < img_relative_height; j += img_relative_wh * 2 / 3) {

                            for (int k = counter; k < img_relative_width; k += img_relative_wh * 2 / 3) {

                                if (alist.size() <= count) {
                                    break;
                                }

                                ImageView img_app_icon = new ImageView(context);

                                RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                                        img_app_icon_w_h, img_app_icon_w_h);
                                img_app_icon.setLayoutParams(lay);
                                img_app_icon.setX(k);
                                img_app_icon.setY(j);
                                img_relative_bg.addView(img_app_icon);
                                count++;
                            }

                            if (alist.size() <= count) {
                                break;
                            }
                        }
                    }
                } else if (img_relative_wh * 4 == img_relative_width) {
                    for (int i = 0; i < alist.size(); i++) {
                        if (i == 18) {
                            break;
                        }
                        int counter = img_relative_wh * 4 / 12 - img_app_icon_w_h / 2;
                        int count = 0;
                        for (int j = counter; j < img_relative_height; j += img_relative_wh * 4 / 6) {

                            for (int k = counter; k < img_relative_width; k += img_relative_wh * 4 / 6) {

                                if (alist.size() <= count) {
                                    break;
                                }


                                ImageView img_app_icon = new ImageView(context);

                                RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                                        img_app_icon_w_h, img_app_icon_w_h);
                                img_app_icon.setLayoutParams(lay);
                                img_app_icon.setX(k);
                                img_app_icon.setY(j);
                                img_relative_bg.addView(img_app_icon);
                                count++;
                            }

                            if (alist.size() <= count) {
                                break;
                            }
                        }
                    }
                }
            }


        }
    }

    public static void updateIconText(Context context, Activity activity, String iconName, String packageName, String className) {
        if(LauncherState.selectedIconView!=null) {
            // The selected view must carry both tags. The int cast unboxes the tag and fails if it
            // is missing.
            int tag = (int) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_NUM);
            IconSpec iconSpec = (IconSpec) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_SPEC);
            RelativeLayout launcherLayout = (RelativeLayout) LauncherState.selectedIconView;

            AppDatabase appDatabase = new AppDatabase(context);
            appDatabase.open();
            appDatabase.updateIconApp(tag, iconName, packageName, className);
            // homeIcons is reloaded after the update and before drawIcon, so the redraw sees the
            // row just written.
            LauncherState.homeIcons = appDatabase.loadHomeIcons(context);
            appDatabase.close();
            LauncherUtils.drawIcon(context, activity, LauncherState.homeIcons.get(tag), iconSpec, launcherLayout);
        }
    }

    public static void showIconDialog(Context context, Activity activity, String packageName, String folderName, String id1, String id2) {
       if(LauncherState.selectedIconView!=null) {
            int tag = (int) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_NUM);
            IconSpec iconSpec = (IconSpec) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_SPEC);
            RelativeLayout launcherLayout = (RelativeLayout) LauncherState.selectedIconView;
            AppDatabase appDatabase = new AppDatabase(context);
            appDatabase.open();
            appDatabase.updateIconFolder(tag, packageName, folderName, id1, id2);
            LauncherState.homeIcons = appDatabase.loadHomeIcons(context);
            appDatabase.close();
            LauncherUtils.drawIcon(context, activity, LauncherState.homeIcons.get(tag), iconSpec, launcherLayout);

            LauncherViewHolder folderHolder = LauncherState.folderHolder;
            if (folderHolder != null && folderHolder.getFolderView() != null) {
                // The folder view is shown again, and the container gets black at alpha 0xD9
                // (about 85% opaque).
                LauncherState.folderHolder.getFolderView().setVisibility(View.VISIBLE);
            }
            RelativeLayout folderContainer = LauncherState.folderContainer;
            if (folderContainer != null) {
                folderContainer.setBackgroundColor(Color.parseColor("#D9000000"));
            }

        }
    }

    public static void updateIconAt(Context context, Activity activity, String packageName, int folderId) {
        if(LauncherState.selectedIconView!=null) {
            int tag = (int) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_NUM);
            IconSpec iconSpec = (IconSpec) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_SPEC);
            RelativeLayout launcherLayout = (RelativeLayout) LauncherState.selectedIconView;
            AppDatabase appDatabase = new AppDatabase(context);
            appDatabase.open();
            // The row is chosen by folderId, while the redraw below uses the selected view's tag.
            appDatabase.updateIconPackage(folderId, packageName);
            LauncherState.homeIcons = appDatabase.loadHomeIcons(context);
            appDatabase.close();
            LauncherUtils.drawIcon(context, activity, LauncherState.homeIcons.get(tag), iconSpec, launcherLayout);
        }
    }

    public static void storeIconPair(Context context, String id1, String id2) {
        AppDatabase appDatabase = new AppDatabase(context);
        appDatabase.open();
        appDatabase.insertIconPair(id1, id2);
        // The cache is refreshed here but nothing is redrawn.
        LauncherState.homeIcons = appDatabase.loadHomeIcons(context);
        appDatabase.close();
    }

    public static void showFolderPopup(Context context, Activity activity, List<AppItem> appItemList, String id1, String appId) {
        if(LauncherState.selectedIconView!=null) {
            int tag = (int) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_NUM);
            IconSpec iconSpec = (IconSpec) LauncherState.selectedIconView.getTag(R.string.TAG_ICON_SPEC);
            RelativeLayout launcherLayout = (RelativeLayout) LauncherState.selectedIconView;
            AppDatabase appDatabase = new AppDatabase(context);
            appDatabase.open();
            // The folder's old contents are cleared before the new item list is inserted.
            appDatabase.clearFolder(id1);
            appDatabase.insertFolderItems(appItemList);
            LauncherState.homeIcons = appDatabase.loadHomeIcons(context);
            appDatabase.close();
            LauncherUtils.drawIcon(context, activity, LauncherState.homeIcons.get(tag), iconSpec, launcherLayout);
            // Unlike showIconDialog, this dereferences folderContainer and folderHolder without
            // checks, so both must be set whenever a view is selected.
            LauncherState.folderContainer.removeAllViews();
            // The overlay is black at alpha 0x33, about 20% opaque.
            LauncherState.folderContainer.setBackgroundColor(Color.parseColor("#33000000"));
            LauncherState.folderContainer.addView(FolderHeader.createHeader(context, activity, LauncherState.folderHolder.getFolderWidth(
            ), LauncherState.homeIcons.get(tag).getFolderItems(), appId, LauncherState.folderHolder.getFolderHeight(
            ), LauncherState.folderHolder.getIconSize(
            ), LauncherState.folderHolder.getTitleColor(
            ), LauncherState.folderHolder.getTitleTypeface(
            ), LauncherState.folderHolder.getFolderView(
            ), LauncherState.folderHolder.getFolderGrid()));
            LauncherState.folderContainer.setVisibility(View.VISIBLE);
        }
    }
}
