/*
 * A full-screen rating popup where tapping the n-th star sets rating n, fills that many stars and
 * shows the reason checklist only for ratings of 3 or less. Ticked reasons live in a set that the
 * list adapter reads back whenever it rebinds a row. Submit needs a star first, then writes the
 * rating and time into the given RateInfo, saves it through RateStore.save, reports to metrics and
 * the event log, and closes. setFromInterstitial must be called before submit for the event to
 * carry that flag.
 */
package app.vpnservice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.utils.MetricsReport;
import com.easy.vpn.fastest.utils.rate.RateInfo;

import java.util.LinkedHashSet;
import java.util.Set;

import app.vpnservice.util.EventTracker;
import app.vpnservice.util.rate.RateStore;

/**
 * Five stars; ratings of 3 or less also offer reasons. Submitting saves the rating in the
 * RateInfo and reports it with the chosen reasons as remark.
 */
public class RateDialog extends PopupWindow {
    private final Activity activity;
    private final RateInfo rateInfo;
    private final ViewGroup stars;
    private final RecyclerView reasons;
    /**
     * Insertion order is kept, so the joined remark lists reasons in the order they were ticked,
     * and ticking one twice cannot add it twice.
     */
    private final Set<String> chosen = new LinkedHashSet<>();
    /**
     * 0 means no star picked yet, and submit stops with a toast in that state.
     */
    private int rating;
    private boolean fromInterstitial;

    public RateDialog(Activity activity, RateInfo rateInfo) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_rate, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.activity = activity;
        this.rateInfo = rateInfo;
        View root = getContentView();
        stars = root.findViewById(R.id.rate_stars);
        for (int i = 0; i < stars.getChildCount(); i++) {
            // Copied into a local so each lambda captures its own value: child 0 rates 1, child 1
            // rates 2, and so on.
            int value = i + 1;
            stars.getChildAt(i).setOnClickListener(v -> setRating(value));
        }
        String[] items = activity.getResources().getStringArray(R.array.rate_reasons);
        reasons = root.findViewById(R.id.rate_reasons);
        reasons.setLayoutManager(new LinearLayoutManager(activity));
        reasons.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rate_reason, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                CheckBox box = (CheckBox) holder.itemView;
                // Cleared before setChecked so restoring a recycled row's state does not fire the
                // previous binding's listener and add or remove the wrong reason.
                box.setOnCheckedChangeListener(null);
                box.setText(items[position]);
                box.setChecked(chosen.contains(items[position]));
                box.setOnCheckedChangeListener((b, checked) -> {
                    if (checked) {
                        chosen.add(items[position]);
                    } else {
                        chosen.remove(items[position]);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return items.length;
            }
        });
        root.findViewById(R.id.rate_later).setOnClickListener(v -> dismiss());
        root.findViewById(R.id.rate_submit).setOnClickListener(v -> submit());
    }

    public void setFromInterstitial(boolean fromInterstitial) {
        this.fromInterstitial = fromInterstitial;
    }

    private void setRating(int value) {
        rating = value;
        // For value 2, children 0 and 1 get star_on and every later child gets star_off.
        for (int i = 0; i < stars.getChildCount(); i++) {
            ((ImageView) stars.getChildAt(i)).setImageResource(i < value ? R.drawable.star_on : R.drawable.star_off);
        }
        // Hiding the list does not clear chosen, so reasons ticked at 2 stars stay in the set
        // after switching to 4, but submit only sends them when the rating is 3 or less.
        reasons.setVisibility(value <= 3 ? View.VISIBLE : View.GONE);
    }

    private void submit() {
        if (rating == 0) {
            Toast.makeText(activity, R.string.rate_choose_star, Toast.LENGTH_SHORT).show();
            return;
        }
        rateInfo.lastRateValue = rating;
        rateInfo.lastRateTime = System.currentTimeMillis();
        RateStore.save(rateInfo);
        // The remark is null above 3 stars or with nothing ticked; two ticked reasons a and b give
        // "a,b".
        MetricsReport.instance.reportRate(rating, rating <= 3 && !chosen.isEmpty() ? TextUtils.join(",", chosen) : null);

        Bundle bundle = new Bundle();
        bundle.putInt("rate", rating);
        bundle.putBoolean("from_interstitial", fromInterstitial);
        EventTracker.logEvent("rate_submit", bundle);
        Toast.makeText(activity, R.string.rate_thanks, Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
