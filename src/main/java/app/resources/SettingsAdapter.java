/*
 * Drives a settings screen in a RecyclerView: a header at position 0, a switch row at position 1
 * that turns a background watcher service on and off, and menu rows that open other screens, share
 * the app or open its store page. Rows are chosen purely by adapter position, and titles and icons
 * are indexed by position minus one. The switch keeps a shared-preferences flag in step with the
 * service. On Android M and up, when overlay permission is missing, it first sends the user to the
 * permission screen.
 */
package app.resources;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlatra.alllanguagetranslator.AdsVersionActivity;
import com.ixlatra.alllanguagetranslator.CBTranslatorWatcherService;
import com.ixlatra.alllanguagetranslator.FavoriteActivity;
import com.ixlatra.alllanguagetranslator.HistoryActivity;
import com.ixlatra.alllanguagetranslator.PrivatePolicyActivity;
import com.ixlatra.alllanguagetranslator.R;
import com.ixlatra.alllanguagetranslator.SettingActivity;

public class SettingsAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Indexed by position - 1, and getItemCount derives the row count from its length, so icons
     * must cover every index that bindRow reads.
     */
    private String[] titles;
    private int[] icons;
    private String headerTitle;
    private String headerSubtitle;
    private int headerIcon;
    /**
     * Opened from the private file preference_translator_key; the service on/off flag is stored
     * here.
     */
    private SharedPreferences prefs;

    public SettingsAdapter(Context context, String[] titles, int[] icons, String headerTitle, String headerSubtitle, int headerIcon) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.headerTitle = headerTitle;
        this.headerSubtitle = headerSubtitle;
        this.headerIcon = headerIcon;
        this.prefs = context.getSharedPreferences("preference_translator_key", Context.MODE_PRIVATE);
    }

    // Cancels the notification with the given id
    private void cancelNotification(Context context, int key) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(key);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header, type 2 the switch row at position 1, and type 1 every other row;
        // onCreateViewHolder maps these three to layouts and returns null for anything else.
        if (isHeaderPosition(position)) return 0;
        if (position == 1) return 2;
        return 1;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_row, parent, false);
            return new SettingsViewHolder(item, viewType);
        } else if (viewType == 2) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_toggle_row, parent, false);
            return new SettingsViewHolder(item, viewType);
        } else if (viewType == 0) {
            View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_view, parent, false);
            return new SettingsViewHolder(header, viewType);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SettingsViewHolder settingsViewHolder = (SettingsViewHolder) holder;
        bindRow(settingsViewHolder, position);
    }

    public void bindRow(final SettingsViewHolder holder, final int position) {
        // The switch row's holder also records type 1, so it and the plain rows both enter this
        // branch and are told apart by position.
        if (holder.viewType == 1) {
            // The switch layout binds no iconView, so this branch must leave iconView alone.
            if (position == 1) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.toggle.setVisibility(View.VISIBLE);
                holder.actionRow.setVisibility(View.GONE);

                // Defaults to false when the key has never been written.
                boolean serviceOnAir = prefs.getBoolean("preference_service_on_air_key", false);

                holder.toggle.setChecked(serviceOnAir);
                // Writes an explicit false when the flag is off, so the key exists afterwards.
                if (!serviceOnAir) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("preference_service_on_air_key", false);
                    editor.apply();
                }

                holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked) {
                            // Settings.canDrawOverlays exists only from API 23, so the version
                            // check must come first; older devices go straight to starting the
                            // service.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                    !Settings.canDrawOverlays(context)) {
                                // Unchecking here calls this listener again with isChecked false,
                                // which stops the service and stores false before the permission
                                // screen opens.
                                holder.toggle.setChecked(false);

                                // The permission screen is scoped to this package and started for
                                // result with code 2084; context must be an Activity for the cast
                                // to succeed.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                                ((Activity) context).startActivityForResult(intent, 2084);
                            } else {
                                startTranslatorService();

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("preference_service_on_air_key", isChecked);
                                editor.apply();

                                // The switch is already checked at this point, so this call
                                // changes nothing and does not fire the listener again.
                                holder.toggle.setChecked(true);
                            }
                        } else {
                            stopTranslatorService();

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("preference_service_on_air_key", isChecked);
                            editor.apply();
                        }
                    }
                });
            } else if (position == 2 || position == 6 || position == 9) {
                holder.titleView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.GONE);
                holder.actionRow.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
                // Position 3, for example, shows titles[2] and icons[2].
                holder.titleView.setText(titles[position - 1]);
                holder.iconView.setImageResource(icons[position - 1]);
                holder.actionRow.setVisibility(View.GONE);
            }

            // Every type 1 row gets this handler, including the switch row and the action-only
            // rows; positions without a case, such as 1, 2, 6 and 9, do nothing when tapped.
            holder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent turnPage;

                    // Targets are fixed by position, so reordering titles or icons without
                    // updating these cases makes taps open the wrong screen.
                    switch (position) {
                        case 3:
                            turnPage = new Intent(context,  FavoriteActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in
                            // the task by finishing the activities above it, instead of stacking
                            // another copy.
                            turnPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(turnPage);
                            break;
                        case 4:
                            turnPage = new Intent(context,  HistoryActivity.class);
                            turnPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(turnPage);
                            break;
                        case 5:
                            turnPage = new Intent(context,  SettingActivity.class);
                            turnPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(turnPage);
                            break;
                        case 7:
                            try {
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                                String shareMessage = "\n" + context.getResources().getString(R.string.share_text_title) + "\n\n";
                                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n";
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                                // Any exception while building or launching the chooser is caught
                                // and ignored, so the tap then has no visible effect.
                                context.startActivity(Intent.createChooser(shareIntent, "Choose one"));
                            } catch (Exception e) {
                            }
                            break;
                        case 8:
                            try {
                                // The market scheme opens the store app; when no activity handles
                                // it, the catch falls back to the web page for the same package
                                // id.
                                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(goToMarket);
                            } catch (ActivityNotFoundException e) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                            }
                            break;
                        case 10:
                            turnPage = new Intent(context,  PrivatePolicyActivity.class);
                            turnPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(turnPage);
                            break;
                    }
                }
            });
        } else {
            // Header rows take their icon and texts straight from the constructor arguments.
            holder.headerIconView.setImageResource(headerIcon);
            holder.headerTitleView.setText(headerTitle);
            holder.headerSubtitleView.setText(headerSubtitle);
            // Tapping the header opens the about screen.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent turnPage = new Intent(context, AdsVersionActivity.class);
                    turnPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(turnPage);
                }
            });
        }
    }

    /**
     * Scans the running services for one whose class name equals CBTranslatorWatcherService and
     * returns true on the first match; from Android O getRunningServices lists only the caller's
     * own services, which still covers this check.
     */
    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (CBTranslatorWatcherService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void startTranslatorService() {
        // Skipped when the service is already running, so a second start request is not sent.
        if (!isServiceRunning()) {
            Intent serviceIntent = new Intent(context, CBTranslatorWatcherService.class);
            // From Android O the service must be started with startForegroundService, after which
            // it has to call startForeground within a few seconds or the system stops the app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(serviceIntent);
            } else {
                context.startForegroundService(serviceIntent);
            }
        }
    }

    private void stopTranslatorService() {
        Intent serviceIntent = new Intent(context, CBTranslatorWatcherService.class);
        context.stopService(serviceIntent);

        // Below Android O, the notification with the service's NOTIFICATION_ID is also cancelled
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            cancelNotification(context, CBTranslatorWatcherService.NOTIFICATION_ID);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header at position 0, so titles of length 10 give positions 0 to
        // 10, which matches the highest click case.
        return titles.length + 1;
    }

    /**
     * Each holder keeps only the view references its layout has, and fields a layout lacks stay
     * null, so binding code must touch only those that match the row.
     */
    public static class SettingsViewHolder extends RecyclerView.ViewHolder {
        Switch toggle;
        LinearLayout clickArea;
        LinearLayout actionRow;

        ImageView iconView;
        TextView titleView;

        int viewType;

        ImageView headerIconView;
        TextView headerTitleView;
        TextView headerSubtitleView;

        public SettingsViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == 1) {
                titleView = itemView.findViewById(R.id.item_title_view);
                iconView = itemView.findViewById(R.id.item_icon_view);
                clickArea = itemView.findViewById(R.id.item_click_area);
                actionRow = itemView.findViewById(R.id.item_action_layout);
                this.viewType = 1;
            } else if (viewType == 2) {
                titleView = itemView.findViewById(R.id.toggle_title_view);
                toggle = itemView.findViewById(R.id.toggle_switch);
                clickArea = itemView.findViewById(R.id.toggle_click_area);
                actionRow = itemView.findViewById(R.id.toggle_action_layout);
                // The switch row stores 1, not 2, so bindRow handles it in the same branch as
                // plain rows.
                this.viewType = 1;
            } else {
                headerTitleView = itemView.findViewById(R.id.item_header_title);
                headerSubtitleView = itemView.findViewById(R.id.item_header_sub_title);
                headerIconView = itemView.findViewById(R.id.img_user_avatar);
                this.viewType = 0;
            }
        }
    }
}
