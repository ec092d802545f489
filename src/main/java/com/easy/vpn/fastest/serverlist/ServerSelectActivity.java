/*
 * Shows the stored servers under one auto-select row at position 0, so adapter position p maps to
 * servers index p-1. A tap returns RESULT_OK with the chosen ServerOption under "SelectServer" and
 * the boolean "AutoSelectMode", then finishes. The caller receives this result under request code
 * 38183.
 */
package com.easy.vpn.fastest.serverlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easy.vpn.fastest.R;

import java.util.List;
import java.util.Locale;
import java.util.Random;

import app.vpnservice.ui.base.BaseActivity;
import app.vpnservice.util.prefs.FeatureFlags;

/**
 * Server picker: an auto-select row, then each stored server. Returns "SelectServer" and
 * "AutoSelectMode"; auto-select picks a random server.
 */
public class ServerSelectActivity extends BaseActivity {
    /**
     * Loaded once in initViews, and read by both the adapter and the click handler.
     */
    public List<ServerOption> servers;

    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ServerSelectActivity.class), 38183);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_server_select;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        servers = FeatureFlags.getServerList();
        ListView list = findViewById(R.id.server_list);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The extra 1 is the auto-select row, so an empty list still shows that one row.
                return servers.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                // Null marks the auto-select row, and both getView and the click handler test for
                // it.
                return position == 0 ? null : servers.get(position - 1);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused, and every field is set on each call so no text from an
                // earlier server remains.
                View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_server, parent, false);
                ServerOption server = (ServerOption) getItem(position);
                ((ImageView) row.findViewById(R.id.server_flag)).setImageResource(server == null ? R.drawable.ic_auto_select : server.getFlag(ServerSelectActivity.this));
                ((TextView) row.findViewById(R.id.server_name)).setText(server == null ? getString(R.string.server_auto_select) : server.getName());
                ((TextView) row.findViewById(R.id.server_proto)).setText(server == null ? "" : server.getProto().toUpperCase(Locale.ROOT));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            boolean auto = position == 0;
            ServerOption server = (ServerOption) parent.getItemAtPosition(position);
            // With three servers the index is 0, 1 or 2. With no servers, server stays null and
            // auto is still returned as true.
            if (auto && !servers.isEmpty()) {
                server = servers.get(new Random().nextInt(servers.size()));
            }
            setResult(RESULT_OK, new Intent().putExtra("SelectServer", server).putExtra("AutoSelectMode", auto));
            finish();
        });
    }
}
