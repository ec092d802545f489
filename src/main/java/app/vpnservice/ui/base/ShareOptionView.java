package app.vpnservice.ui.base;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.vpnservice.utils.ViewUtils;

/**
 * One target in the share sheet: icon above label, an equal share of the row at a fixed height.
 * A target whose app is not installed is dimmed but still answers taps.
 */
public class ShareOptionView extends LinearLayout {

    public ShareOptionView(Context context, int iconRes, int labelRes, View.OnClickListener onClick, boolean installed) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setLayoutParams(new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(80), 1.0F));
        ImageView icon = new ImageView(context);
        icon.setImageResource(iconRes);
        int size = ViewUtils.dpToPx(40);
        addView(icon, new LayoutParams(size, size));
        TextView label = new TextView(context);
        label.setText(labelRes);
        label.setTextSize(12.0F);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (!installed) {
            setAlpha(0.4F);
        }
        setOnClickListener(onClick);
    }
}
