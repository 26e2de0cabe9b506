/*
 * A ResponseCallback whose success ignores its result, so only the base class's toasts and dialogs
 * remain. The no-argument form passes a null context, so it shows no UI at all.
 */
package com.solranor.dic.api;

import android.content.Context;

// 忽略结果
public class IgnoreResultCallback extends ResponseCallback {
  public IgnoreResultCallback() {
    this(null, false, false);
  }

  public IgnoreResultCallback(Context context, boolean confirmDialog, boolean showProgress) {
    super(context, confirmDialog, showProgress);
  }

  @Override
  public void success(int type, String message) {

  }
}
