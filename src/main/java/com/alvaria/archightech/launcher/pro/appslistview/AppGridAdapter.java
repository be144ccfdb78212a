package com.alvaria.archightech.launcher.pro.appslistview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.iconshape.factory.IconShapeFactory;
import com.alvaria.archightech.launcher.pro.utils.CustomViewPager;
import com.alvaria.archightech.launcher.pro.utils.LauncherState;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;

import java.util.ArrayList;

/**
 * The drawer's search results: one cell per matching app, four to a row in grid mode
 * ("GRID_TYPE", the caller's 4-span manager) or one per row in list mode ("LIST_TYPE").
 * RecentAppsAdapter is this adapter over the recent apps. The app cells of the section list and
 * of the recent-apps strip are built by the same helpers (createAppView / bindAppView), so a tap
 * launches and a long press offers app info and uninstall in every drawer list; the app picker's
 * cells are built by createAppCell / showApp.
 */
public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.ViewHolder> {
    /** Menu item ids of the long-press menu. */
    private static final int MENU_APP_INFO = 1;
    private static final int MENU_UNINSTALL = 2;
    /** The drawer sits on a dark scrim, so labels are white like the side index. */
    static final String LABEL_COLOR = "FFFFFF";

    private final Context context;
    private final Activity activity;
    private ArrayList<AppInfo> apps;
    private final int screenWidth;
    private final Typeface typeface;
    private final String listType;
    private final int shapeNumber;
    private final int shapeWidth;
    private final int imgWidth;
    private final int unit;
    private final String shapeColor;
    private final int labelSize;

    /**
     * @param apps        the list shown until setSearchResults replaces it (copied)
     * @param listType    "GRID_TYPE" or "LIST_TYPE"
     * @param shapeNumber icon shape design (ICON_SHAPE_NUMBER)
     * @param fontSize    text size offset of the launcher's font settings (the labels use labelSize)
     * @param shapeWidth  home icon shape size in px; drawer cells scale it down to fit
     * @param imgWidth    home icon image size in px (inside the shape)
     * @param unit        base spacing (screen width / 60)
     * @param shapeColor  icon shape colour, six hex digits without '#'
     * @param fontColor   the launcher's font colour (not used: drawer labels are white on its scrim)
     * @param labelSize   label text size offset
     */
    public AppGridAdapter(Context context, Activity activity, ArrayList<AppInfo> apps, int screenWidth, String themeColor, SharedPreferences prefs, Typeface typeface, String listType, int shapeNumber, int fontSize, int shapeWidth, int imgWidth, int unit, String shapeColor, String fontColor, int labelSize) {
        this.context = context;
        this.activity = activity;
        this.apps = apps != null ? new ArrayList<>(apps) : new ArrayList<AppInfo>();
        this.screenWidth = screenWidth;
        this.typeface = typeface;
        this.listType = listType;
        this.shapeNumber = shapeNumber;
        this.shapeWidth = shapeWidth;
        this.imgWidth = imgWidth;
        this.unit = unit;
        this.shapeColor = shapeColor;
        this.labelSize = labelSize;
    }

    /** Shows these apps instead of the current ones (a copy is kept; the caller reuses its list). */
    public void setSearchResults(ArrayList<AppInfo> results) {
        apps = results != null ? new ArrayList<>(results) : new ArrayList<AppInfo>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout cell = createAppView(context, "GRID_TYPE".equals(listType), screenWidth, unit, shapeNumber, shapeWidth, imgWidth, shapeColor, labelSize, typeface);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindAppView(context, activity, holder.itemView, apps.get(position));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Builds one drawer app cell (createAppCell with the home icon's square shape); it also takes
     * long presses, which bindAppView offers app info and uninstall for.
     */
    public static LinearLayout createAppView(Context context, boolean grid, int screenWidth, int unit, int shapeNumber, int shapeWidth, int imgWidth, String shapeColor, int labelSize, Typeface typeface) {
        LinearLayout cell = createAppCell(context, grid, screenWidth, unit, shapeNumber, shapeWidth, shapeWidth, imgWidth, imgWidth, shapeColor, labelSize, typeface);
        cell.setLongClickable(true);
        return cell;
    }

    /**
     * Builds one app cell of the drawer or the app picker: the launcher's icon shape with the app
     * icon centred in it and the white label under it (grid) or beside it (list). Child 0 is the
     * shape holding the ImageView (also the cell's tag), child 1 the label TextView; showApp
     * fills them. Sizes are the home icon's, in px.
     */
    public static LinearLayout createAppCell(Context context, boolean grid, int screenWidth, int unit, int shapeNumber, int iconShapeWidth, int iconShapeHeight, int iconImgWidth, int iconImgHeight, String shapeColor, int labelSize, Typeface typeface) {
        // A grid cell is a quarter of the screen; the shape keeps a unit of space on each side.
        // The home icon's size is used when it fits, else the cell's; shape height and image keep
        // the home icon's proportions (image 80 % of the shape when unknown). E.g. 1080 px: cell
        // 270, unit 18, shape at most 234.
        int maxShape = grid ? (screenWidth / 4) - (2 * unit) : screenWidth / 7;
        int shapeWidth = iconShapeWidth > 0 ? Math.min(iconShapeWidth, maxShape) : maxShape;
        int shapeHeight = iconShapeWidth > 0 && iconShapeHeight > 0 ? iconShapeHeight * shapeWidth / iconShapeWidth : shapeWidth;
        int imgWidth = iconShapeWidth > 0 && iconImgWidth > 0 ? iconImgWidth * shapeWidth / iconShapeWidth : shapeWidth * 80 / 100;
        int imgHeight = iconShapeWidth > 0 && iconImgHeight > 0 ? iconImgHeight * shapeWidth / iconShapeWidth : imgWidth;

        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        cell.setGravity(grid ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL);
        cell.setPadding(unit, unit / 2, unit, unit / 2);
        cell.setClickable(true);

        RelativeLayout shape = IconShapeFactory.createShape(context, shapeNumber, shapeWidth, shapeHeight, unit, shapeColor, shapeColor);
        shape.setLayoutParams(new LinearLayout.LayoutParams(shapeWidth, shapeHeight));
        ImageView iconView = new ImageView(context);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView.setLayoutParams(imgParams);
        shape.addView(iconView);
        cell.addView(shape);
        // The shape may draw children of its own, so showApp finds the icon through this tag.
        cell.setTag(iconView);

        TextView label = new TextView(context);
        LinearLayout.LayoutParams labelParams;
        if (grid) {
            labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            labelParams.setMargins(0, unit / 3, 0, 0);
            label.setGravity(Gravity.CENTER);
            LauncherUtils.styleTextView(label, 9, labelSize, LABEL_COLOR, typeface, Typeface.NORMAL);
        } else {
            labelParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            labelParams.setMargins(unit, 0, 0, 0);
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            LauncherUtils.styleTextView(label, 11, labelSize, LABEL_COLOR, typeface, Typeface.NORMAL);
        }
        label.setLayoutParams(labelParams);
        cell.addView(label);
        return cell;
    }

    /** Shows the app in a cell from createAppView and wires its tap and long press. */
    public static void bindAppView(final Context context, final Activity activity, View cellView, final AppInfo app) {
        showApp(context, cellView, app);
        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchApp(context, activity, app);
            }
        });
        cellView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showAppOptions(context, activity, v, app);
                return true;
            }
        });
    }

    /** Shows the app's label and icon in a cell from createAppCell. */
    public static void showApp(Context context, View cellView, AppInfo app) {
        LinearLayout cell = (LinearLayout) cellView;
        ImageView iconView = (ImageView) cell.getTag();
        TextView label = (TextView) cell.getChildAt(1);
        label.setText(app.getAppName());
        if (app.getIcon() == null && app.getPackageName() != null && app.getActivityName() != null) {
            // Entries read back from the database (recent apps) carry no icon; it is loaded once.
            Drawable icon = LauncherUtils.loadAppIcon(context, app.getActivityName(), app.getPackageName(), null, null);
            app.setIcon(icon);
        }
        iconView.setImageDrawable(app.getIcon());
    }

    /**
     * Starts the app through the app-lock gate: a locked app opens the lock screen (request 1002,
     * Launcher starts it on success); any other starts at once and becomes the newest recent app.
     */
    public static void launchApp(Context context, Activity activity, AppInfo app) {
        CustomViewPager pager = LauncherState.viewHolder != null ? LauncherState.viewHolder.getPager() : null;
        LauncherUtils.launchGuarded(context, activity, app.getPackageName(), app.getActivityName(), pager);
    }

    /** The long-press menu: app info (system details screen) and uninstall (through the app lock). */
    public static void showAppOptions(final Context context, final Activity activity, View anchor, final AppInfo app) {
        PopupMenu menu = new PopupMenu(context, anchor);
        menu.getMenu().add(Menu.NONE, MENU_APP_INFO, Menu.NONE, context.getResources().getString(R.string.appInfo));
        menu.getMenu().add(Menu.NONE, MENU_UNINSTALL, Menu.NONE, context.getResources().getString(R.string.uninstall));
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == MENU_APP_INFO) {
                    LauncherUtils.openAppDetails(context, app.getPackageName());
                    return true;
                } else if (item.getItemId() == MENU_UNINSTALL) {
                    // No home slot is pending here, so uninstallPackage hides nothing; the list
                    // reloads when the package-removed broadcast arrives.
                    LauncherState.pendingLayout = null;
                    LauncherUtils.uninstallGuarded(context, activity, app.getPackageName(), app.getActivityName());
                    return true;
                }
                return false;
            }
        });
        menu.show();
    }
}
