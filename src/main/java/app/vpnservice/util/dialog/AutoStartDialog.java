package app.vpnservice.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.easy.vpn.fastest.R;

/**
 * Explains why the app should be allowed to start by itself and opens its system settings page.
 */
public class AutoStartDialog extends Dialog {

    public AutoStartDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_auto_start);
        findViewById(R.id.auto_start_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.auto_start_go).setOnClickListener(v -> {
            dismiss();
            context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null)));
        });
    }
}
