package com.easy.vpn.fastest.activity.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easy.vpn.fastest.R;

import app.vpnservice.utils.ViewUtils;

/**
 * Title bar used in the settings layouts: a left button, a centred title and a right button.
 * A button stays hidden until an icon is set for it.
 */
public class AppActionbar extends RelativeLayout {
    private final ImageView leftButton;
    private final ImageView rightButton;
    private final TextView titleView;

    public AppActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = ViewUtils.dpToPx(48);
        int pad = ViewUtils.dpToPx(12);
        leftButton = new ImageView(context);
        leftButton.setId(R.id.actionbar_left);
        leftButton.setPadding(pad, pad, pad, pad);
        leftButton.setVisibility(GONE);
        LayoutParams leftLp = new LayoutParams(size, size);
        leftLp.addRule(ALIGN_PARENT_START);
        leftLp.addRule(CENTER_VERTICAL);
        addView(leftButton, leftLp);

        rightButton = new ImageView(context);
        rightButton.setId(R.id.actionbar_right);
        rightButton.setPadding(pad, pad, pad, pad);
        rightButton.setVisibility(GONE);
        LayoutParams rightLp = new LayoutParams(size, size);
        rightLp.addRule(ALIGN_PARENT_END);
        rightLp.addRule(CENTER_VERTICAL);
        addView(rightButton, rightLp);

        titleView = new TextView(context);
        titleView.setId(R.id.actionbar_title);
        titleView.setTextSize(18.0F);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftButton(int iconRes, View.OnClickListener listener) {
        leftButton.setImageResource(iconRes);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(VISIBLE);
    }

    public void setRightButton(int iconRes, View.OnClickListener listener) {
        rightButton.setImageResource(iconRes);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(VISIBLE);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
