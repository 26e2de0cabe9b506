/*
 * Wraps runtime permission requests for subclasses. requestPermissionsIfNeeded stores a listener
 * and an optional rationale string, then asks only for the permissions not yet granted, under
 * request code 7838. onRequestPermissionsResult reports the outcome to that listener. Both values
 * live in single fields, so a newer request replaces the listener of one still pending.
 */
package com.solranor.dic.activities;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.solranor.dic.views.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.swipebackfragment.SwipeBackActivity;

public class PermissionActivity extends SwipeBackActivity {

    /**
     * String resource shown after a denial; 0 means no dialog is shown.
     */
    private int rationaleResId = 0;

    private PermissionResultListener callback;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only results for the code used by requestPermissionsIfNeeded are handled; super is still
        // called for every code.
        if (requestCode == 7838) {
            boolean granted = true;
            // One denial makes the whole request count as denied; an empty result array leaves
            // granted true.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                if (rationaleResId == 0) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }
                // The listener receives false after the dialog closes, whether or not the user
                // confirmed.
                ErrorDialog.showConfirmDialog(
                        this, getString(rationaleResId),
                        null, null,
                        new ErrorDialog.ErrorDialogListener() {
                            @Override
                            public void onResult(boolean confirmed) {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                            }
                        });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected interface PermissionResultListener {
        public void onResult(boolean granted);
    }

    protected void requestPermissionsIfNeeded(
            int resId,PermissionResultListener listener,String[] permissions) {

        rationaleResId = resId;
        callback = listener;

        // Example: asking for storage and phone state when storage is already granted requests
        // only phone state.
        List<String> permissionsNeeded = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(
                    this, permission) == PackageManager.PERMISSION_DENIED) {
                permissionsNeeded.add(permission);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            String[] array = new String[permissionsNeeded.size()];
            permissionsNeeded.toArray(array);
            ActivityCompat.requestPermissions(
                    this, array,
                    7838);
        } else {
            if (callback != null) {
                listener.onResult(true);
            }
        }
    }
}
