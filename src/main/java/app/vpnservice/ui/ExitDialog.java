/*
 * A full-screen popup over the given activity with two buttons: stay only dismisses the popup,
 * while leave dismisses it and then finishes the activity.
 */
package app.vpnservice.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.easy.vpn.fastest.R;

/**
 * Asks before leaving: leave finishes the activity, stay closes the dialog.
 */
public class ExitDialog extends PopupWindow {

    public ExitDialog(Activity activity) {
        // The final true makes the popup focusable, so it takes touches and key input while
        // showing.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_exit, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        getContentView().findViewById(R.id.exit_stay).setOnClickListener(v -> dismiss());
        getContentView().findViewById(R.id.exit_leave).setOnClickListener(v -> {
            dismiss();
            activity.finish();
        });
    }
}
