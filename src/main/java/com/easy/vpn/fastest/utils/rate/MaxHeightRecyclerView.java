/*
 * A RecyclerView with a capped height: each constructor sets maxHeight from the screen height, and
 * onMeasure turns that cap into an AT_MOST height limit before the normal measure.
 */
package com.easy.vpn.fastest.utils.rate;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.vpn.fastest.VPNApplication;

import app.vpnservice.util.DisplayUtil;

public class MaxHeightRecyclerView extends RecyclerView {
    public int maxHeight;
    public MaxHeightRecyclerView(Context context) {
        super(context);
        initMaxHeight(context);
    }

    /**
     * Reads the display height through the application context. Screens under 1920 px get a 150 dp
     * cap and taller ones are capped at their own height: 1280 px gives 150 dp, and 2400 px gives
     * 2400 px.
     */
    public final void initMaxHeight(Context context) {
        WindowManager wm = (WindowManager) VPNApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        if(screenHeight < 1920) {
            maxHeight = DisplayUtil.dp2px(context, 150.0F);
        } else {
            maxHeight = screenHeight;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int maxAllowableHeight = maxHeight;
        if (maxAllowableHeight > 0) {
            // The parent's height spec is replaced, so content can be shorter than the cap but
            // never taller; a cap of 0 or less leaves the spec as passed.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxAllowableHeight, MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaxHeight(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMaxHeight(context);
    }
}
