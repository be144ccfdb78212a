/*
 * Turns a list of SettingItem entries into a settings screen in a RecyclerView, building every
 * view in code. Each entry becomes a section header, a row without a divider or a row with a
 * divider. getItemViewType picks the kind, onCreateViewHolder builds the matching view, and
 * onBindViewHolder fills in the title and icon and stores the entry's action string as a view tag.
 * On a click, a row's holder reads that tag and passes it to handleSettingAction. That method
 * starts another screen, opens a link or a mail chooser, or fills SettingActivity's shared overlay
 * layout with a toggle or confirmation view.
 */
package com.alvaria.archightech.launcher.pro.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaria.archightech.launcher.pro.R;
import com.alvaria.archightech.launcher.pro.hiddenapps.activities.HiddenAppsActivity;
import com.alvaria.archightech.launcher.pro.setting.font.FontSettingActivity;
import com.alvaria.archightech.launcher.pro.setting.icon.IconPackActivity;
import com.alvaria.archightech.launcher.pro.setting.language.LanguageSetting;
import com.alvaria.archightech.launcher.pro.setting.lockedapps.activity.LockedAppsActivity;
import com.alvaria.archightech.launcher.pro.setting.pageranimation.PagerAnimationActivity;
import com.alvaria.archightech.launcher.pro.setting.themecolor.ThemeColorActivity;
import com.alvaria.archightech.launcher.pro.setting.wallpaper.WallpaperActivity;
import com.alvaria.archightech.launcher.pro.utils.LauncherUtils;
import com.alvaria.archightech.launcher.pro.weatheractivity.WeatherActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Used to build the overlay views, to read the real display size and to receive the crop
     * result.
     */
    private final Activity activity;
    /**
     * Read only by the RATE_US action to record rater state.
     */
    private final SharedPreferences preferences;
    /**
     * One sixth of the screen width, so rows are square-proportioned to the device; for example,
     * 1080 gives 180.
     */
    private final int rowHeight;
    private final Typeface typeface;
    private final int textSize;
    private final int screenWidth;
    /**
     * Serves both as the icon's width and height and as the horizontal inset of every row.
     */
    private final int padding;
    List<SettingItem> items;
    /**
     * Colour fields are hex strings without '#'; every use prepends it before parsing.
     */
    String textColor;
    String backgroundColor;
    String lineColor;
    String iconColor;

    public SettingsAdapter(List<SettingItem> pItems, Context pContext,
                           Activity pActivity, int pScreenWidth, SharedPreferences preferences,
                           Typeface typeface, int textSize, int basePadding, int padding,
                           String textColor, String backgroundColor,
                           String lineColor, String iconColor) {

        this.items = pItems;
        this.context = pContext;
        this.activity = pActivity;
        this.screenWidth = pScreenWidth;
        this.preferences = preferences;
        this.typeface = typeface;
        this.textSize = textSize;
        this.padding = padding;
        this.rowHeight = pScreenWidth / 6;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.lineColor = lineColor;
        this.iconColor = iconColor;
    }

    /**
     * Opens a chooser of mail apps with a prefilled subject and a body carrying app and device
     * details. Any exception is printed and swallowed, so a failure just leaves the user on the
     * settings screen.
     */
    private void sendFeedback(Context context) {
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            StringBuffer body;

            // From P upward the body uses HTML line breaks wrapped in html tags; older versions
            // get plain newlines.
            if (sdkVersion >= Build.VERSION_CODES.P) {
                body = new StringBuffer();
                body.append(
                        "<html></br></br></br></br>"
                                + "---------------------------------------"
                                + "</br>" + "Do not delete the following information. It will help us locate the problem."
                                + "</br>" + "---------------------------------------" + "</br>");
                //app version
                body.append("Version Code: " + "15.0" + "</br>");

                body.append("Package Name: " + "com.alvaria.archightech.launcher.pro" + "</br>");

                //Device Details
                body.append("Phone: " + Build.MANUFACTURER + ", " + Build.MODEL + "</br>");
                body.append("System Version : " + sdkVersion + "</br> </html>");
            } else {
                body = new StringBuffer();
                body.append(
                        "\n\n\n"
                                + "---------------------------------------"
                                + "\n" + "Do not delete the following information. It will help us locate the problem."
                                + "\n" + "---------------------------------------" + "\n");
                //app version
                body.append("Version Code: " + "15.0" + "\n");

                body.append("Package Name: " + "com.alvaria.archightech.launcher.pro" + "\n");

                //Device Details
                body.append("Phone: " + Build.MANUFACTURER + ", " + Build.MODEL + "\n");
                body.append("System Version : " + sdkVersion + "\n");
            }
            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail
            // addresses.
            Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
            intent.setData(Uri.parse("mailto:" + "?subject=" + context.getResources().getString(R.string.feedback) + ": " + context.getResources().getString(R.string.app_name) + "&body=" + body.toString() + "&to=support@mail.example"));
            // resolveActivity returns null when no app can take the intent; then nothing opens and
            // nothing is shown.
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.feedback)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on the action tag that onBindViewHolder stored on the clicked row. Most tags
     * start an activity, and a tag matching no case is ignored. A null tag throws a
     * NullPointerException, because a switch on a null String does.
     */
    private void handleSettingAction(String tag) {
        switch (tag) {
            case "WALLPAPER":
                context.startActivity(new Intent(context, WallpaperActivity.class));
                break;
            case "ICONPACK":
                context.startActivity(new Intent(context, IconPackActivity.class));
                break;
            case "LANGUAGE":
                context.startActivity(new Intent(context, LanguageSetting.class));
                break;
            case "DARK_MODE":
                // Overlay actions clear the overlay first, so only one built view shows at a time.
                // They do nothing while SettingActivity's static overlay is null.
                if (SettingActivity.overlayLayout != null) {
                    SettingActivity.overlayLayout.removeAllViews();
                    SettingActivity.overlayLayout.addView(DarkModeToggleBuilder.buildDarkModeRow(context, activity, screenWidth, typeface, padding, textSize, textColor, backgroundColor));
                    SettingActivity.overlayLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "BATTERY_SAVER":
                if (SettingActivity.overlayLayout != null) {
                    SettingActivity.overlayLayout.removeAllViews();
                    SettingActivity.overlayLayout.addView(BatterySaverRow.createBatterySaverRow(context, activity, screenWidth, typeface, padding, textSize, textColor, backgroundColor));
                    SettingActivity.overlayLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "THEME":
                context.startActivity(new Intent(context, ThemeColorActivity.class));
                break;
            case "LOCKED_APPS":
                context.startActivity(new Intent(context, LockedAppsActivity.class));
                break;
            case "PAGER_ANIMATION":
                context.startActivity(new Intent(context, PagerAnimationActivity.class));
                break;
            // FONT_SIZE and FONT_TYPE open the same activity and differ only in the TAB_NO extra,
            // 1 and 0.
            case "FONT_SIZE":
                Intent textSizeIntent = new Intent(context, FontSettingActivity.class);
                textSizeIntent.putExtra("TAB_NO", 1);
                context.startActivity(textSizeIntent);
                break;
            case "FONT_TYPE":
                Intent fontTypeIntent = new Intent(context, FontSettingActivity.class);
                fontTypeIntent.putExtra("TAB_NO", 0);
                context.startActivity(fontTypeIntent);
                break;
            case "TIME_FORMAT":
                LauncherUtils.openDateSettings(context);
                break;
            case "WEATHER":
                context.startActivity(new Intent(context, WeatherActivity.class));
                break;
            case "HIDDEN_APPS":
                context.startActivity(new Intent(context, HiddenAppsActivity.class));
                break;
            case "FEEDBACK":
                sendFeedback(context);
                break;
            case "RATE_US":
                try {
                    // updateRaterState runs only after startActivity returns without throwing, so
                    // a missing store app leaves rater state untouched.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alvaria.archightech.launcher.pro"));
                    context.startActivity(rateIntent);
                    LauncherUtils.updateRaterState(0, 3, this.preferences);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case "REMOVE_ADS":
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alvaria.archightech.launcher.pro"));
                context.startActivity(intent);
                break;
            case "PRIVACY":
                try {
                    Intent prevIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/privacy-policy/"));
                    context.startActivity(prevIntent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case "RESTART":
                // Same overlay pattern as DARK_MODE, with a restart confirmation view.
                if (SettingActivity.overlayLayout != null) {
                    SettingActivity.overlayLayout.removeAllViews();
                    SettingActivity.overlayLayout.addView(RestartConfirmDialog.buildRestartConfirmDialog(context, activity, screenWidth, typeface, padding, textSize, textColor, backgroundColor));
                    SettingActivity.overlayLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "RESET":
                // Same overlay pattern, with a reset confirmation view.
                if (SettingActivity.overlayLayout != null) {
                    SettingActivity.overlayLayout.removeAllViews();
                    SettingActivity.overlayLayout.addView(ResetConfirmDialog.buildResetConfirmDialog(context, activity, screenWidth, typeface, padding, textSize, textColor, backgroundColor));
                    SettingActivity.overlayLayout.setVisibility(View.VISIBLE);
                }
                break;
            case "GALLERY":
                DisplayMetrics displaymetrics = new DisplayMetrics();
                // getRealMetrics reports the full display, including areas under system bars, so
                // these sizes can exceed the window's.
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);

                // This local shadows the screenWidth field for the rest of the case; the overlay
                // cases above still use the field.
                int screenWidth = displaymetrics.widthPixels;
                int screenHeight = displaymetrics.heightPixels;

                CropImage.ActivityBuilder activityBuilder = CropImage.activity();
                activityBuilder.setGuidelines(CropImageView.Guidelines.ON);
                // The crop keeps the real screen's aspect ratio, so the wallpaper fills it without stretching.
                activityBuilder.setAspectRatio(screenWidth, screenHeight);
                // The cropper library starts its crop screen for a result, which comes back to
                // activity rather than to this adapter.
                activityBuilder.start(activity);
                break;
        }

    }

    /**
     * Builds a header as a transparent box at 70% of row height (126 for a rowHeight of 180). Its
     * single grey TextView must stay at child index 0, because HeaderHolder reads it by index.
     */
    private LinearLayout createHeaderView() {
        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (rowHeight * 70) / 100));
        parent.setGravity(Gravity.CENTER);
        parent.setBackgroundColor(Color.TRANSPARENT);

        TextView headerText = new TextView(context);

        RelativeLayout.LayoutParams headerTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerText.setPadding(padding, 0, padding, 0);
        headerTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headerText.setLayoutParams(headerTextParams);

        headerText.setGravity(Gravity.START);
        headerText.setBackgroundColor(Color.TRANSPARENT);

        LauncherUtils.styleTextView(headerText, 13, textSize, "A9A9A9", typeface, Typeface.NORMAL);

        parent.addView(headerText);
        return parent;
    }

    /**
     * Builds the row for entries flagged without a divider: an ArrowRowLayout with isDividerNeed
     * false, so only the chevron is painted. The icon must be child 0 and the label child 1,
     * because CenteredItemHolder fetches them by index.
     */
    private LinearLayout createCenteredRow() {

        LinearLayout parent = new ArrowRowLayout(context, screenWidth, rowHeight, lineColor, iconColor, false);

        parent.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, rowHeight));
        // The right inset is 1.5 × padding in integer arithmetic; for example, padding 40 gives 60
        // and padding 25 gives 37.
        parent.setPadding(padding, 0, (padding * 3) / 2, 0);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setBackgroundColor(Color.TRANSPARENT);
        parent.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(context);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(padding, padding);
        iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(iconLayoutParams);
        parent.addView(icon);
        icon.setColorFilter(Color.parseColor("#" + iconColor));

        TextView label = new TextView(context);
        // Weight 1 lets the label take all the width left after the fixed-size icon.
        label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        label.setPadding(padding, 0, 0, 0);
        label.setGravity(Gravity.START);

        LauncherUtils.styleTextView(label, 14, textSize, textColor, typeface, Typeface.NORMAL);

        parent.addView(label);

        return parent;
    }

    /**
     * Builds the divider row, structured like createCenteredRow: icon at index 0 and label at
     * index 1, read by IconItemHolder. The differences are that the divider is painted and the
     * label is vertically centred by its gravity.
     */
    private LinearLayout createIconRow() {

        LinearLayout parent = new ArrowRowLayout(context, screenWidth, rowHeight, lineColor, iconColor, true);

        parent.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, rowHeight));
        parent.setPadding(padding, 0, (padding * 3) / 2, 0);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setBackgroundColor(Color.TRANSPARENT);
        parent.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(context);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(padding, padding);
        icon.setLayoutParams(iconLayoutParams);
        parent.addView(icon);
        icon.setColorFilter(Color.parseColor("#" + iconColor));

        TextView label = new TextView(context);
        label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(padding, 0, 0, 0);
        LauncherUtils.styleTextView(label, 14, textSize, textColor, typeface, Typeface.NORMAL);

        parent.addView(label);

        return parent;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 0: section header, -1: row without divider, 1: row with divider
    @Override
    public int getItemViewType(int position) {
        // isHeader is tested first, so an entry that is both a header and flagged without a
        // divider still gets type 0.
        if (items.get(position).isHeader()) {
            return 0;
        } else {
            return items.get(position).isWithoutDivider() ? -1 : 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0, -1 or 1; any other value would also fall through to a
        // divider row.
        if (viewType == 0) {
            LinearLayout layout = createHeaderView();
            return new HeaderHolder(layout);
        } else if (viewType == -1) {
            LinearLayout layout2 = createCenteredRow();
            return new CenteredItemHolder(layout2);
        } else {
            LinearLayout layout2 = createIconRow();
            return new IconItemHolder(layout2);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The branch order mirrors getItemViewType, so each cast meets the holder class
        // onCreateViewHolder made for that type. Changing one without the other leads to a
        // ClassCastException.
        if (items.get(position).isHeader()) {
            ((HeaderHolder) holder).titleView.setText(items.get(position).getTitle());
        } else if (items.get(position).isWithoutDivider()) {
            CenteredItemHolder ciholder = (CenteredItemHolder) holder;
            ciholder.labelView.setText(items.get(position).getTitle());
            ciholder.iconView.setImageResource(items.get(position).getIconRes());
            // The action goes under the R.string.TAG_CLICK key that the holders read on click.
            // Rebinding a recycled view overwrites the previous action, so a click always acts on
            // the entry now shown.
            ciholder.itemView.setTag(R.string.TAG_CLICK, items.get(position).getAction());
        } else {
            IconItemHolder iholder = (IconItemHolder) holder;
            iholder.labelView.setText(items.get(position).getTitle());
            iholder.iconView.setImageResource(items.get(position).getIconRes());
            iholder.itemView.setTag(R.string.TAG_CLICK, items.get(position).getAction());
        }
    }

    /**
     * Holder for divider rows: caches the icon and label by child index and handles its own
     * clicks. Being an inner class, it calls the adapter's handleSettingAction directly.
     */
    public class IconItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView labelView;

        IconItemHolder(LinearLayout itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.getChildAt(0);
            this.labelView = (TextView) itemView.getChildAt(1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // v is the item view itself, which is where onBindViewHolder put the tag.
            String click = (String) v.getTag(R.string.TAG_CLICK);

            handleSettingAction(click);
        }
    }

    /**
     * Same behaviour as IconItemHolder, for rows without a divider. It is a separate class so that
     * onBindViewHolder's casts line up with view types.
     */
    public class CenteredItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iconView;
        TextView labelView;

        CenteredItemHolder(LinearLayout itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.getChildAt(0);
            this.labelView = (TextView) itemView.getChildAt(1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            String click = (String) v.getTag(R.string.TAG_CLICK);

            handleSettingAction(click);
        }
    }

    /**
     * Holds only the title view and registers no click listener, so tapping a header does nothing.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        HeaderHolder(LinearLayout itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.getChildAt(0);
        }
    }
}
