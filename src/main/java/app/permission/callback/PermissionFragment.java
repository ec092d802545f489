/*
 * A retained fragment that receives permission-request results and activity results and passes
 * each one to the listener stored under its request code in requestCallbacks. Permission results
 * go to a PermissionResultListener entry with the permissions and grant codes. Activity results go
 * to an ActionListener entry, with the result code and data left out. Callers must store the
 * listener under the request code before they start the request.
 */
package app.permission.callback;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import app.permission.event.ActionListener;
import app.permission.request.PermissionResultListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

/**
 * <p>
 * Desc: 该 fragment 主要用于申请权限，并按请求码分发结果回调
 * </p>
 */
public final class PermissionFragment extends Fragment {

    /**
     * Values are untyped, so each result path checks the stored object with instanceof; an entry
     * of the other listener type is not called.
     */
    public SparseArray<Object> requestCallbacks = new SparseArray<>();
    public HashMap viewCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps requestCallbacks alive across configuration changes, so a
        // result that arrives after a rotation still finds its listener.
        setRetainInstance(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions,
                                           @NotNull int[] grantResults) {
        Object callback = requestCallbacks.get(requestCode);
        if (callback instanceof PermissionResultListener) {
            ((PermissionResultListener) callback).onPermissionsResult(permissions, grantResults);
        }
        // The entry is removed even when nothing matched, so each code dispatches at most once and
        // a repeated result for it does nothing.
        requestCallbacks.remove(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 @Nullable Intent data) {
        Object callback = requestCallbacks.get(requestCode);
        if (callback instanceof ActionListener) {
            ((ActionListener) callback).onAction();
        }
        requestCallbacks.remove(requestCode);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public static final class Companion {
        public Companion() { }
    }

}
