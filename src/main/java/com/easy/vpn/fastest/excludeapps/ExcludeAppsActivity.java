/*
 * Shows a checklist of launchable apps and keeps a set of excluded package names in step with the
 * saved preference. onCreate loads the saved names into the set, queries the launcher activities,
 * keeps one entry per package and sorts them; the adapter then reads the set for each row's check
 * box, and every toggle writes the whole set back to the preference.
 */
package com.easy.vpn.fastest.excludeapps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.vpnservice.ui.base.BaseActivity;
import app.vpnservice.util.prefs.FeatureFlags;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.activity.base.AppActionbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the launchable apps with a check each. A change is saved at once; OpenVPNService leaves
 * the checked packages out of the tunnel from the next connection on.
 */
public class ExcludeAppsActivity extends BaseActivity {
    /**
     * The package names checked now; as a HashSet it collapses duplicates in the saved list and
     * keeps no order.
     */
    private final Set<String> excluded = new HashSet<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, ExcludeAppsActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exclude_apps;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActionbar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.exclude_apps);
        actionBar.setLeftButton(R.drawable.ic_arrow_back_black_24dp, v -> finish());
        // A null result leaves the set empty, so every box starts unchecked.
        String[] saved = FeatureFlags.getExcludedPackages();
        if (saved != null) {
            excluded.addAll(Arrays.asList(saved));
        }

        // An app with several launcher entries is listed once, sorted by label.
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ApplicationInfo> apps = new ArrayList<>();
        Map<String, String> labels = new HashMap<>();
        // queryIntentActivities gives one ResolveInfo per launcher activity; the labels map
        // doubles as the seen set, so the first activity found decides which ApplicationInfo is
        // kept.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo app = info.activityInfo.applicationInfo;
            if (!labels.containsKey(app.packageName)) {
                // Each label is loaded once here, so the sort comparator and getView read it from
                // the map instead of calling loadLabel again.
                labels.put(app.packageName, app.loadLabel(pm).toString());
                apps.add(app);
            }
        }
        // A case-insensitive compare, so "maps" sorts before "Notes".
        Collections.sort(apps, (a, b) -> labels.get(a.packageName).compareToIgnoreCase(labels.get(b.packageName)));

        ListView list = findViewById(R.id.app_list);
        // Resource id 0 is passed because getView is overridden and inflates its own row layout.
        list.setAdapter(new ArrayAdapter<ApplicationInfo>(this, 0, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.item_exclude_app, parent, false);
                // This local is captured by the listener below, so each listener acts on the app
                // that was bound to the row at that moment.
                ApplicationInfo app = getItem(position);
                ((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable(app.loadIcon(pm));
                ((TextView) row.findViewById(R.id.app_name)).setText(labels.get(app.packageName));
                CheckBox check = row.findViewById(R.id.app_check);
                // A recycled row keeps its old listener; drop it before showing this app's state.
                check.setOnCheckedChangeListener(null);
                // With the listener removed just above, this setChecked does not fire the previous
                // app's listener, which would otherwise save that app with this row's state.
                check.setChecked(excluded.contains(app.packageName));
                check.setOnCheckedChangeListener((button, isChecked) -> {
                    if (isChecked) {
                        excluded.add(app.packageName);
                    } else {
                        excluded.remove(app.packageName);
                    }
                    // The whole set is written on every toggle, in the HashSet's iteration order.
                    FeatureFlags.setExcludedPackages(excluded.toArray(new String[0]));
                });
                return row;
            }
        });
    }
}
