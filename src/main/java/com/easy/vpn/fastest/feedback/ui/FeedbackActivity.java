/*
 * Collects feedback text, an optional contact and any number of gallery images, then hands a
 * FeedbackData to the IFeedbackService found through ServiceLocator. Picked images are copied into
 * cache files whose paths pile up in imagePaths. submit takes a snapshot of that list and disables
 * the button; the listener then either enables the button again and shows the failure reason, or
 * closes the screen on success, in both cases on the UI thread.
 */
package com.easy.vpn.fastest.feedback.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.core.service.ServiceLocator;
import app.util.MarketChannel;
import app.vpnservice.ui.base.BaseActivity;

import com.easy.vpn.fastest.R;
import com.easy.vpn.fastest.activity.base.AppActionbar;
import com.easy.vpn.fastest.feedback.api.FeedbackData;
import com.easy.vpn.fastest.feedback.api.IFeedbackService;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import tv.athena.klog.api.KLog;

/**
 * Lets the user write feedback with a contact and optional gallery images, and sends it with the
 * app's logs.
 */
public class FeedbackActivity extends BaseActivity {
    private static final String TAG = "FeedbackActivity";
    /**
     * The request code that onActivityResult matches to pick out the image picker's result.
     */
    private static final int REQUEST_IMAGE = 4101;
    /**
     * Grows by one for each image copied; its size also names the next cache file.
     */
    private final ArrayList<String> imagePaths = new ArrayList<>();
    private EditText contactEdit;
    private EditText contentEdit;
    private TextView imagesText;
    private Button submitButton;

    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActionbar actionBar = findViewById(R.id.action_bar);
        actionBar.setTitleVisible(true);
        actionBar.setTitle(R.string.fb_title_bar_text);
        actionBar.setLeftButton(R.drawable.ic_arrow_back_black_24dp, v -> finish());
        contactEdit = findViewById(R.id.fb_contact);
        contentEdit = findViewById(R.id.fb_content);
        imagesText = findViewById(R.id.fb_images);
        submitButton = findViewById(R.id.fb_submit);
        findViewById(R.id.fb_add_image).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_IMAGE);
        });
        submitButton.setOnClickListener(v -> submit());
    }

    /**
     * The picked image is copied into the cache, because the upload works on file paths.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI are ignored, leaving the
        // list unchanged.
        if (requestCode != REQUEST_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        File dir = new File(getCacheDir(), "feedback");
        // mkdirs returns false when the directory already exists; the result is not checked, since
        // a copy that fails is reported by the catch below.
        dir.mkdirs();
        // Named after the current count: the first image is img0 and the second img1. A failed
        // copy adds no path, so the next pick reuses the same name and REPLACE_EXISTING overwrites
        // whatever the failed copy left.
        File image = new File(dir, "img" + imagePaths.size());
        // try-with-resources closes the input stream whether or not the copy succeeds.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Files.copy(in, image.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // The path is added only after the copy has finished, so the list names only files
            // that were fully copied.
            imagePaths.add(image.getPath());
            imagesText.setText(getString(R.string.fb_images_count, imagePaths.size()));
        } catch (Exception e) {
            KLog.e(TAG, "copy image failed " + uri, e);
            Toast.makeText(this, R.string.fb_image_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void submit() {
        String content = contentEdit.getText().toString().trim();
        // The text is trimmed first, so text made only of spaces counts as empty and nothing is
        // sent.
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.fb_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The button stays disabled until onFail enables it again, which stops a second submit
        // while one is running; on success the screen closes instead.
        submitButton.setEnabled(false);
        Toast.makeText(this, R.string.fb_sending, Toast.LENGTH_SHORT).show();
        // Every submission from this screen has uid 0 and type "1". A copy of imagePaths is
        // passed, so images picked while sending do not change this submission.
        FeedbackData data = new FeedbackData.Builder("example-app-android", 0L, content)
                .setContact(contactEdit.getText().toString().trim())
                .setChannel(MarketChannel.getChannel(this))
                .setType("1")
                .setImagePathList(new ArrayList<>(imagePaths))
                .setListener(new FeedbackData.FeedbackStatusListener() {
                    @Override
                    public void onFail(FailReason reason) {
                        // runOnUiThread runs the block at once when already on the UI thread and
                        // posts it otherwise, so the views are only touched on that thread.
                        runOnUiThread(() -> {
                            submitButton.setEnabled(true);
                            Toast.makeText(FeedbackActivity.this, getString(R.string.fb_fail, reason.name()), Toast.LENGTH_LONG).show();
                        });
                    }

                    @Override
                    public void onSuccess() {
                        runOnUiThread(() -> {
                            Toast.makeText(FeedbackActivity.this, R.string.fb_success, Toast.LENGTH_LONG).show();
                            // The toast is shown before finish; a Toast is not tied to the
                            // activity, so the message stays visible after the screen closes.
                            finish();
                        });
                    }
                }).build();
        // The service is looked up on every submit rather than kept in a field.
        ServiceLocator.instance.get(IFeedbackService.class).submit(data);
    }
}
