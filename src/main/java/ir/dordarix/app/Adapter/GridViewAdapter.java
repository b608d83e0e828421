/*
 * Fills each cell of a grid with one AppInfo entry: its name in a font loaded from the assets, the
 * installed or not-installed icon, an uninstall badge and a numeric badge. The uninstall mode and
 * the count are fixed when the adapter is built, so changing either one means building a new
 * adapter. getView resets both badges on every call before deciding on them, because a recycled
 * cell may still show the previous entry's state. The numeric badge ends up visible only for the
 * entry whose name equals a particular app name string resource, and only when that entry is
 * installed, the grid is not in uninstall mode and the count is above zero.
 */
package ir.dordarix.app.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ir.dordarix.app.Model.AppInfo;
import ir.dordarix.app.R;

import java.util.List;

/**
 * adapter for displaying application icons in a grid
 */
public class GridViewAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> appInfoList;
    /**
     * When true, every installed entry shows the uninstall badge with the come-in animation. When
     * false, installed entries get the come-out animation on a hidden badge.
     */
    private boolean isUninstallMode = false;
    private int counter;

    private Animation comeInFasterAnim;
    private Animation comeOutFasterAnim;

    public GridViewAdapter(Context context, List<AppInfo> appInfoList, boolean isUninstallMode, int counter) {
        this.context = context;
        this.appInfoList = appInfoList;
        this.isUninstallMode = isUninstallMode;
        this.counter = counter;
        comeInFasterAnim = AnimationUtils.loadAnimation(context, R.anim.come_in_faster);
        comeOutFasterAnim = AnimationUtils.loadAnimation(context, R.anim.come_out_faster);
    }

    @Override
    public int getCount() {
        return appInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // create a new View for each item referenced by the Adapter
    // put elements of App (like app name and its image) in the grid
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(), "BYekan.ttf");

        View grid;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A non-null convertView is a cell that this method returned before, so it already has the
        // grid_view_single children that are looked up below.
        if (convertView == null) {
            grid = inflater.inflate(R.layout.grid_view_single, null);
        } else {
            grid = convertView;
        }

        TextView appNameTextView = (TextView) grid.findViewById(R.id.grid_text);
        ImageView appIconImageView = (ImageView) grid.findViewById(R.id.grid_icon);
        ImageView uninstallImageView = (ImageView) grid.findViewById(R.id.uninstall_icon);
        TextView counterText = (TextView) grid.findViewById(R.id.counter);

        Log.d("Counter", counter + "");
        if (appInfoList.get(position).getAppName().equals(context.getString(R.string.app_name_samanak))) {
            // For example, a count of 150 shows "+99" at text size 10, a count of 7 shows "7", and
            // a count of 0 sets the text "0" but hides the badge in the next step.
            if (counter > 99) {
                counterText.setText("+99");
                counterText.setTextSize(10);
            } else {
                counterText.setText(counter + "");
            }
            if (counter > 0) {
                counterText.setVisibility(View.VISIBLE);
            } else {
                counterText.setVisibility(View.INVISIBLE);
            }
        } else {
            counterText.setVisibility(View.INVISIBLE);
        }
        uninstallImageView.setVisibility(View.INVISIBLE);

        // set application name
        appNameTextView.setText(appInfoList.get(position).getAppName());
        appNameTextView.setTypeface(typeface);

        // if application is installed then show installed app icon
        // otherwise show not installed app icon
        if (appInfoList.get(position).isInstalled()) {
            appIconImageView.setImageDrawable(appInfoList.get(position).getInstalledAppIcon());
        } else {
            appIconImageView.setImageDrawable(appInfoList.get(position).getNotInstalledAppIcon());
            // Not-installed entries never show the numeric badge, which overrides the choice made
            // above.
            counterText.setVisibility(View.INVISIBLE);
        }

        // set visibility of uninstall icon on app
        // visible icon if application is in uninstall mode and is installed
        if (isUninstallMode) {
            if (appInfoList.get(position).isInstalled()) {
                uninstallImageView.setVisibility(View.VISIBLE);
                uninstallImageView.setAnimation(comeInFasterAnim);
                // This hides the numeric badge, so only the uninstall badge shows on this cell.
                counterText.setVisibility(View.INVISIBLE);
            }
        } else {
            if (appInfoList.get(position).isInstalled()) {
                uninstallImageView.setVisibility(View.INVISIBLE);
                uninstallImageView.setAnimation(comeOutFasterAnim);
            }
        }

        return grid;
    }
}
