package app.vpnservice.util;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public final class AnimatorHelper {
    /**
     * A wiggle: the view grows from `from` to `to` scale and back while it turns by `degree` one
     * way, then the other, then back to rest.
     */
    public static ObjectAnimator createAnimator(View view, float from, float to, float degree) {
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, from, to, to, from),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, from, to, to, from),
                PropertyValuesHolder.ofFloat(View.ROTATION, 0f, degree, -degree, 0f));
    }
}
