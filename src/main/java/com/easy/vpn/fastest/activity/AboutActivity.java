/*
 * Settings-style screen that fills the about_list container with one row per action, each inflated
 * from item_setting: excluded apps (API 21+ only), feedback, the group chat, PC download, speed
 * test, three web pages and auto-start. Several rows report a tracker event before acting. The
 * action bar's share button opens buildShareSheet, a bottom dialog of share targets chosen by
 * package name plus a generic chooser. Choosing the Facebook option calls initFacebookShare, which
 * creates shareDialog and callbackManager; onActivityResult forwards results to callbackManager
 * only once that has happened. The static dialog helpers take any Context and use no instance
 * state.
 */
package com.easy.vpn.fastest.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.vpnservice.ui.base.BaseActivity;
import app.vpnservice.ui.base.ShareOptionView;
import app.vpnservice.util.EventTracker;
import app.vpnservice.utils.ViewUtils;
import app.vpnservice.util.dialog.AutoStartDialog;
import app.log.Logger;
import app.vpnservice.util.prefs.FeatureFlags;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.VPNApplication;
import com.easy.vpn.fastest.activity.base.AppActionbar;
import com.easy.vpn.fastest.excludeapps.ExcludeAppsActivity;
import com.easy.vpn.fastest.feedback.ui.FeedbackActivity;
import com.easy.vpn.fastest.ping.PingActivity;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.jetbrains.annotations.NotNull;

import tv.athena.klog.api.KLog;

public class AboutActivity extends BaseActivity {
    public TextView versionText;
    public AppActionbar actionBar;
    public LinearLayout aboutList;
    /**
     * Null until initFacebookShare runs; a new dialog replaces it on each Facebook tap.
     */
    public ShareDialog shareDialog;
    /**
     * Null until initFacebookShare runs; onActivityResult checks for null before forwarding to it.
     */
    public CallbackManager callbackManager;
    private static final String TAG = "AboutActivity";
    private static final int RESULT_SUBSCRIPTION = 5678;

    /**
     * Static entry point used by the share button's listener; it only delegates to the instance
     * method.
     */
    public static void showShareSheet(AboutActivity activity) {
        activity.buildShareSheet();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 5678 is handled here and not forwarded. Every other code goes to the
        // superclass and then, once sharing has set it up, to the Facebook callback manager.
        Logger.debug(TAG, "onActivityResult, requestCode:%d", requestCode);
        if (requestCode == RESULT_SUBSCRIPTION) {
            if (data != null && resultCode == RESULT_OK) {
                // The int extra "result" goes to the int overload of makeText, which reads it as a
                // string resource id.
                Toast.makeText(this, data.getExtras().getInt("result"), Toast.LENGTH_LONG).show();
            } else {
                // A missing intent or a result other than RESULT_OK is only logged.
                KLog.i(TAG, "data:" + data + "  resultCode:" + resultCode);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // callbackManager is assigned only in initFacebookShare, so results before any Facebook
            // share skip it.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.versionText = this.findViewById(R.id.tv_version);
        this.actionBar = this.findViewById(R.id.action_bar);
        this.actionBar.setTitleVisible(false);
        this.actionBar.setLeftButton(R.drawable.ic_arrow_back_black_24dp, new View.OnClickListener() {
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });
        this.actionBar.setRightButton(R.drawable.ic_share_black_24dp, new View.OnClickListener() {
            public void onClick(View v) {
                EventTracker.track("btn_right_share", null);
                showShareSheet(AboutActivity.this);
            }
        });
        this.aboutList = this.findViewById(R.id.about_list);
        // The exclude-apps row is added first, so it heads the list only on API 21 and later; on
        // older devices the list starts with feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each row is inflated with a null parent and attachToRoot false; addView supplies the
            // parent afterwards.
            final View exclude = LayoutInflater.from(this).inflate(R.layout.item_setting, null, false);
            TextView excludeText = exclude.findViewById(R.id.item_label);
            excludeText.setTextSize(16.0F);
            excludeText.setText(R.string.exclude_apps);
            TextView subTitleText = exclude.findViewById(R.id.sub_title);
            subTitleText.setText(R.string.exclude_app_sub_title);
            this.aboutList.addView(exclude);
            exclude.setOnClickListener((v) -> {
                EventTracker.track("btn_exclude_app", null);
                ExcludeAppsActivity.start(this);
            });
        }

        final View feedback = LayoutInflater.from(this).inflate(R.layout.item_setting, null, false);
        TextView feedbackText = feedback.findViewById(R.id.item_label);
        feedbackText.setTextSize(16f);
        feedbackText.setText(R.string.fb_title_bar_text);
        feedback.setOnClickListener((v) -> {
            EventTracker.track("btn_feedback", null);
            FeedbackActivity.start(this);
        });
        this.aboutList.addView(feedback);

        final View telegramGroup = LayoutInflater.from(this).inflate(R.layout.item_setting, null, false);
        TextView telegramText = telegramGroup.findViewById(R.id.item_label);
        // Only this row replaces the icon in the row's imageView.
        ImageView imageView = telegramGroup.findViewById(R.id.imageView);
        imageView.setImageResource(R.mipmap.telegram);
        telegramText.setTextSize(16.0F);
        telegramText.setText(R.string.telegram_group);
        aboutList.addView(telegramGroup);
        telegramGroup.setOnClickListener(v -> {
            EventTracker.track("btn_telegram", null);
            showTelegramDialog(AboutActivity.this);
        });
        View pcDownload = LayoutInflater.from(this).inflate(R.layout.item_setting, null, false);
        TextView pcDownloadTextView = pcDownload.findViewById(R.id.item_label);

        pcDownloadTextView.setTextSize(16.0F);
        pcDownloadTextView.setText(R.string.DownloadOnPC);
        pcDownload.setOnClickListener(v -> {
            EventTracker.track("btn_pc_download", null);
            this.showPcDownloadDialog(this);
        });
        this.aboutList.addView(pcDownload);

        // Speed test
        View speedtest = LayoutInflater.from(this).inflate(R.layout.item_setting, null, false);
        TextView textLable = speedtest.findViewById(R.id.item_label);
        textLable.setTextSize(16.0F);
        textLable.setText(R.string.pingDialog);
        speedtest.setOnClickListener(v -> {
            EventTracker.track("btn_speed_test", null);
            PingActivity.start(AboutActivity.this);
        });
        aboutList.addView(speedtest);

        View privacy = LayoutInflater.from(this).inflate(R.layout.item_setting, null, false);
        TextView privacyTextView = privacy.findViewById(R.id.item_label);
        privacyTextView.setTextSize(16.0F);
        privacyTextView.setText(R.string.PrivacyPolicy);
        this.aboutList.addView(privacy);
        privacy.setOnClickListener((v) -> {
            // WebActivity maps type 1 to the privacy page, 2 to the terms page and 3 to the usage
            // page, passed as an intent extra.
            WebActivity.openWebPage(this, 1);
        });
        View service = LayoutInflater.from(this).inflate(R.layout.item_setting, null, false);
        TextView serviceTextView = service.findViewById(R.id.item_label);
        serviceTextView.setTextSize(16.0F);
        serviceTextView.setText(R.string.ServicePolicy);

        service.setOnClickListener((v) -> {
            WebActivity.openWebPage(this, 2);
        });
        this.aboutList.addView(service);

        View autoStart = LayoutInflater.from(this).inflate(R.layout.item_setting, null, false);
        TextView tvAutoStart = autoStart.findViewById(R.id.item_label);
        tvAutoStart.setTextSize(16.0F);
        tvAutoStart.setText(R.string.auto_start);
        autoStart.setOnClickListener(v -> {
            // A new dialog is built on each tap, so no dialog instance is kept between clicks.
            AutoStartDialog dialog = new AutoStartDialog(AboutActivity.this, R.style.dialog);
            dialog.show();
        });
        this.aboutList.addView(autoStart);


        View about = LayoutInflater.from(this).inflate(R.layout.item_setting, null, false);
        TextView aboutTextView = about.findViewById(R.id.item_label);
        aboutTextView.setTextSize(16.0F);
        aboutTextView.setText(R.string.About);
        about.setOnClickListener((v) -> {
            WebActivity.openWebPage(this, 3);
        });

        this.aboutList.addView(about);
        // Runs last and needs versionText, which is looked up at the top of onCreate.
        this.updateVersionText();
    }

    /**
     * Creates a ShareDialog bound to this activity and a new CallbackManager, then links them with
     * a callback that only logs cancel, success and error. It runs on every Facebook tap and
     * replaces the previous pair, so onActivityResult always forwards to the newest manager.
     */
    public final void initFacebookShare() {
        this.shareDialog = new ShareDialog(this);
        this.callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onCancel() {
                Logger.debug(TAG, "fb share cancel");

            }

            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.debug(TAG, "fb share success:%s", result.toString());
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error(TAG, "fb share fail", error);
            }
        });
    }

    @SuppressLint({"DefaultLocale"})
    public final void updateVersionText() {
        if (FeatureFlags.isDebugMode()) {
            // Debug mode shows the version name with the code in parentheses, "1.1.4(114)";
            // otherwise only "1.1.4".
            this.versionText.setText(String.format("%s(%d)", "1.1.4", 114));
        } else {
            this.versionText.setText("1.1.4");
        }

    }

    /**
     * Builds a bottom dialog from buttom_share, adds one ShareOptionView per target, then sizes
     * and places the window before showing it. For the three named apps, the flag passed last to
     * each option comes from ViewUtils.isAppInstalled; for the generic option it is always true.
     */
    public final void buildShareSheet() {
        final Dialog bottomDialog = new Dialog(this, R.style.BottomDialog);

        LinearLayout contentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.buttom_share, null);
        contentView.findViewById(R.id.cancel).setOnClickListener(v -> {
            bottomDialog.dismiss();
        });
        PackageManager packageManager = this.getPackageManager();
        LinearLayout optionsList = contentView.findViewById(R.id.list);
        String appName = "QuikVPN";
        String installUrl = "https://play.google.com/store/apps/details?id=com.easy.vpn.fastest";
        // The same text goes to the messaging targets and to the generic chooser: the app name
        // followed by the store link.
        String shareContent = String.format("Download %s from %s", appName, installUrl);
        optionsList.addView(new ShareOptionView(contentView.getContext(), R.drawable.icon_whatsapp, R.string.whatsapp, v -> {
            shareAppTo(packageManager, "Whatsapp", "com.whatsapp", shareContent);
            bottomDialog.dismiss();
        }, ViewUtils.isAppInstalled(contentView.getContext(), "com.whatsapp")));

        optionsList.addView(new ShareOptionView(contentView.getContext(), R.drawable.icon_fb, R.string.facebook, v -> {
            // The Facebook path ignores shareContent and shares a link with a hashtag instead. If
            // ShareDialog.canShow returns false, nothing is shown and the sheet stays open.
            this.initFacebookShare();
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareHashtag hashtag = (new ShareHashtag.Builder()).setHashtag("#QuikVPN").build();
                ShareLinkContent contentFB = (new ShareLinkContent.Builder())
                        .setShareHashtag(hashtag)
                        .setContentUrl(Uri.parse(installUrl)).build();
                this.shareDialog.show(contentFB);
                bottomDialog.dismiss();
            }
        }, ViewUtils.isAppInstalled(contentView.getContext(), "com.facebook.katana")));


        optionsList.addView(new ShareOptionView(contentView.getContext(), R.drawable.icon_instagram, R.string.instagram, v -> {
            shareAppTo(packageManager, "Instagram", "com.instagram.android", shareContent);
            bottomDialog.dismiss();
        }, ViewUtils.isAppInstalled(contentView.getContext(), "com.instagram.android")));

        LinearLayout otherView = new ShareOptionView(contentView.getContext(), R.drawable.icon_other, R.string.other, v -> {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", shareContent);
            // Unlike the other options, this one does not dismiss the sheet, so it is still there
            // when the chooser closes.
            startActivity(Intent.createChooser(shareIntent, null));
        }, true);

        optionsList.addView(otherView);
        // The options list takes its height from the layout params of the generic option, the last
        // view added to it.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) optionsList.getLayoutParams();
        lp.height = otherView.getLayoutParams().height;

        optionsList.setLayoutParams(lp);

        bottomDialog.setContentView(contentView);
        Window window = bottomDialog.getWindow();
        if (window != null) {
            // Anchored at the bottom start corner with 10dp and 11dp offsets, and given the screen
            // width minus 20dp so there is a 10dp margin on each side. For example, if dpToPx(20)
            // is 60 on a 1080px-wide screen, the width is 1020px.
            window.setGravity(Gravity.START | Gravity.BOTTOM);
            WindowManager.LayoutParams lp1 = window.getAttributes();
            lp1.x = ViewUtils.dpToPx(10);
            lp1.y = ViewUtils.dpToPx(11);
            lp1.width = this.getResources().getDisplayMetrics().widthPixels - ViewUtils.dpToPx(20);
            // measure(0, 0) passes UNSPECIFIED specs in both directions, so the measured height is
            // the content's natural height, which the window then uses.
            contentView.measure(0, 0);
            lp1.height = contentView.getMeasuredHeight();
            lp1.alpha = 1.0F;
            window.setAttributes(lp1);
            // A default ColorDrawable is transparent, so only the content view's own background
            // shows.
            window.setBackgroundDrawable(new ColorDrawable());
        }

        bottomDialog.show();
    }

    /**
     * Shows a cancelable dialog whose message is HTML from declare_telegram. The positive button
     * starts the intent chosen by buildTelegramIntent, and any exception from starting it is
     * logged rather than thrown.
     */
    public static void showTelegramDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
        builder.setTitle(R.string.declare);
        builder.setCancelable(true);
        builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.declare_telegram)));
        builder.setPositiveButton(R.string.sure, (dialogInterface, i) -> {
            try {
                context.startActivity(buildTelegramIntent(context));
            } catch (Exception e) {
                KLog.e(TAG, "open telegram error:" + e.getMessage());
            }

        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Checks installed packages in order. If the first messenger package exists, it returns a tg:
     * deep link. If not, it checks the second package and returns the same link. If neither
     * exists, it returns an https link for whatever handles web URLs. A missing package makes
     * getPackageInfo throw NameNotFoundException, which is what moves control to the next branch.
     */
    public static Intent buildTelegramIntent(@NotNull Context context) {
        try {
            context.getPackageManager().getPackageInfo("org.telegram.messenger", 0);
            return new Intent("android.intent.action.VIEW", Uri.parse("tg://resolve?domain=example_users"));
        } catch (Exception e) {
            // Official client missing, try the alternative client next
        }
        try {
            context.getPackageManager().getPackageInfo("org.thunderdog.challegram", 0);
            return new Intent("android.intent.action.VIEW", Uri.parse("tg://resolve?domain=example_users"));

        } catch (Exception e) {
            return new Intent("android.intent.action.VIEW", Uri.parse("https://www.telegram.me/example_users"));
        }

    }

    /**
     * The positive button copies a fixed plain-text link to the clipboard under the label
     * "QuikVPN". The toast is shown before setPrimaryClip runs, and any failure is only logged.
     */
    public static void showPcDownloadDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppAlertDialog);
        builder.setTitle(R.string.pc_download_title);
        builder.setCancelable(true);
        builder.setMessage(Html.fromHtml(context.getResources().getString(R.string.share_info_to_copy)));
        builder.setPositiveButton(R.string.sure, (dialogInterface, i) -> {
            try {
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("QuikVPN", "https://www.app-home.example");
                Toast.makeText(context, R.string.clipdata_copy, Toast.LENGTH_SHORT).show();
                clipboardManager.setPrimaryClip(clipData);
            } catch (Exception e) {
                KLog.e(TAG, "open telegram error:" + e.getMessage());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * getPackageInfo serves only as an existence check. A missing package throws
     * NameNotFoundException, which skips the share and shows appName followed by the not_installed
     * text. If the package is present, the SEND intent is pinned to it with setPackage but is
     * still wrapped in a chooser titled share_to.
     */
    public final void shareAppTo(PackageManager packageManager, String appName, String packageName, String shareContent) {
        try {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            shareIntent.setPackage(packageName);
            shareIntent.putExtra("android.intent.extra.TEXT", shareContent);
            this.startActivity(Intent.createChooser(shareIntent, this.getApplication().getString(R.string.share_to)));
        } catch (PackageManager.NameNotFoundException e) {
            // The text is read through the static application context set in attachBaseContext.
            Toast.makeText(this, appName + " " + VPNApplication.getAppContext().getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
        }

    }

}
