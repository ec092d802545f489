/*
 * Builds a title bar in code: the constructor adds two square image buttons at the start and end
 * edges and then a single-line centred title, and screens fill these in through the setters. The
 * buttons start GONE, so a screen that never sets one shows no empty tap area; each button setter
 * assigns the icon and listener and only then makes the button visible.
 */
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
        // The buttons are added before the title, so where they overlap the title is drawn above
        // them.
        leftButton = addButton(context, R.id.actionbar_left, ALIGN_PARENT_START);
        rightButton = addButton(context, R.id.actionbar_right, ALIGN_PARENT_END);

        titleView = new TextView(context);
        titleView.setId(R.id.actionbar_title);
        titleView.setTextSize(18.0F);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        // Wrap-content width with CENTER_IN_PARENT centres the title on the whole bar, not between
        // the buttons, so a long title can run under them.
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);
    }

    /** A 48dp button at one end of the bar, hidden until it gets an icon. */
    private ImageView addButton(Context context, int id, int alignRule) {
        // A 48dp square with 12dp padding on every side leaves 24dp for the icon: 48 - 2 × 12.
        int size = ViewUtils.dpToPx(48);
        int pad = ViewUtils.dpToPx(12);
        ImageView button = new ImageView(context);
        button.setId(id);
        button.setPadding(pad, pad, pad, pad);
        button.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(alignRule);
        lp.addRule(CENTER_VERTICAL);
        addView(button, lp);
        return button;
    }

    /**
     * Only the visibility changes; the text is kept, so hiding and showing again brings the same
     * title back.
     */
    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Each call replaces the previous icon and listener on the same view.
     */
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
