/*
 * Parses each response string into Resp and maps its ET code onto the NET_ constants before
 * calling the subclass's single success method. onError and onCancelled report NET_ERR and
 * NET_CANCELED through the same method. When context is an unfinished Activity, the ET range also
 * picks a toast, an error dialog, a login prompt or a forced-update screen. The progress dialog
 * opened by the constructor is dismissed by whichever callback runs first, and later callbacks
 * find the field null.
 */
package com.solranor.dic.api;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solranor.dic.R;
import com.solranor.dic.account.AccountDao;
import com.solranor.dic.activities.VersionActivity;
import com.solranor.dic.bean.Resp;
import com.solranor.dic.utils.LoginHelper;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.utils.ToastUtils;
import com.solranor.dic.views.ErrorDialog;
import com.solranor.dic.views.LoadingDialog;

import org.xutils.common.Callback;

/**
 * 返回值
 * 将返回结果解析为Resp对象, 按ET分类后回调success().
 */
public abstract class ResponseCallback implements Callback.CommonCallback<String> {
  /**
   * May be null. Only an Activity that is not finishing gets dialogs, toasts and the progress
   * dialog.
   */
  private Context context;
  private LoadingDialog progressDialog;
  /**
   * Read only in onError.
   */
  private boolean showErrorToast = true;
  /**
   * Read only for ET codes below 10000 other than 0.
   */
  private boolean showMessageToast = true;
  /**
   * Used only for ET 10000 to 19999. When true, success waits until the user closes the error
   * dialog.
   */
  private final boolean confirmDialog;

  // confirmDialog:后台显示错误时, 是否需要确认.
  public ResponseCallback(final Context context, boolean confirmDialog, boolean showProgress) {
    this.context = context;
    this.confirmDialog = confirmDialog;
    // Constructing the callback shows the dialog right away.
    if (showProgress)
      showProgress("");
  }

  // showErrorToast 代表网络错误时是否显示Toast.
  public ResponseCallback(final Context context, boolean confirmDialog, boolean showProgress, boolean showErrorToast) {
    this(context, confirmDialog, showProgress);
    // this() has already run and may have shown progress. Setting the flag afterwards is enough,
    // because only onError reads it.
    this.showErrorToast = showErrorToast;
  }

  public ResponseCallback(final Context context, boolean confirmDialog, boolean showProgress, boolean showErrorToast, boolean showMessageToast) {
    this(context, confirmDialog, showProgress, showErrorToast);
    this.showMessageToast = showMessageToast;
  }

  /**
   * type is a NET_ constant, except when context is not a live Activity: then the raw ET is
   * passed.
   */
  public abstract void success(int type, String message);

  // 将所有的处理放到底层处理, 上层只处理success().
  @Override
  public void onSuccess(String result) {
    handleResponse(result);
  }

  private void handleResponse(String result) {
    if (progressDialog != null) {
      progressDialog.dismissAllowingStateLoss();
      progressDialog = null;
    }
    // If parsing yields null, it is reported as success with an empty message.
    final Resp resp = JSON.parseObject(result, Resp.class);
    if (resp == null) {
      success(NET_SUCCESS, "");
      return;
    }

    int ET = resp.getET();
    String EM = resp.getEM();
    final String msg = resp.getM();

    // Without a live Activity the raw ET and M are passed through unmapped, even for error codes.
    // ET 5 arrives as 5, while ET 20000 happens to equal NET_RESP_ERR.
    if (context == null
        || !(context instanceof Activity)
        || ((Activity) context).isFinishing()) {
      success(ET, StringUtils.defaultIfEmpty(msg, ""));
      return;
    }

    // Branches: 0 is success with M; below 10000, including negatives, is a server error with EM;
    // 10000 to 19999 is a warning; exactly 20000 asks about login; exactly 20009 forces an update;
    // any other code is a generic error.
    if (ET == 0) {
      success(NET_SUCCESS, StringUtils.defaultIfEmpty(msg, ""));
    } else if (ET < 10000) {
      success(NET_SERVER_ERR, StringUtils.defaultIfEmpty(EM, ""));
      if (context != null && showMessageToast)
        ToastUtils.showVerticalToast(context, "", Toast.LENGTH_SHORT);
    } else if (ET < 20000) {
      if (context == null) {
        success(NET_RESP_WARING, StringUtils.defaultIfEmpty(EM, ""));
      } else if (confirmDialog) {
        ErrorDialog.showErrorDialog(context, StringUtils.defaultIfEmpty(resp.getEM(), ""),
            new ErrorDialog.ErrorDialogListener() {
              @Override
              public void onResult(boolean confirmed) {
                success(NET_RESP_WARING, "");
              }
            });
      } else {
        success(NET_RESP_WARING, "");
      }
    } else if (ET == 20000) {
      // success is called before the dialog opens. If the user declines, the caller gets a second
      // call with NET_ERR_BUT_CONTINUE.
      success(NET_RESP_ERR, "");
      if (context != null && context instanceof Activity) {
        ErrorDialog.showConfirmDialog((Activity) context, StringUtils.defaultIfEmpty(EM, ""), context.getString(R.string.yes),
            context.getString(R.string.no), new ErrorDialog.ErrorDialogListener() {
              @Override
              public void onResult(boolean confirmed) {
                // Confirming starts login through LoginHelper. Declining clears the
                // current-account flag, reports NET_ERR_BUT_CONTINUE and broadcasts the login
                // action.
                if (confirmed) {
                  new LoginHelper().login((Activity) context);
                } else {
                  new AccountDao().clearCurrentAccount();
                  success(NET_ERR_BUT_CONTINUE, "");
                  new AccountDao().clearCurrentAccount();
                  context.sendBroadcast(new Intent("com.solranor.intent.action.login"));
                }
              }
            });
      }
    } else if (ET == 20009) {
      success(NET_RESP_ERR, "");
      if (context != null && context instanceof Activity) {
        ErrorDialog.showConfirmDialog((Activity) context, StringUtils.defaultIfEmpty(EM, ""), null, context.getString(R.string.update),
            new ErrorDialog.ErrorDialogListener() {
              @Override
              public void onResult(boolean confirmed) {
                // confirmed is ignored, so closing the dialog always opens VersionActivity. The
                // screen gets M, not EM, as its force-update message.
                Intent intent = new Intent(context, VersionActivity.class);
                intent.putExtra("IsForceUpdate", true);
                intent.putExtra("FORCE_UPDATE_MESSAGE", msg);
                context.startActivity(intent);
              }
            });
      }
    } else {
      // Covers 20001 to 20008 and 20010 and above. A dialog appears only when EM is non-empty, and
      // closing it sends a second call with NET_ERR_BUT_CONTINUE.
      success(NET_RESP_ERR, "");
      if (!TextUtils.isEmpty(EM)) {
        ErrorDialog.showErrorDialog(context, EM, new ErrorDialog.ErrorDialogListener() {
          @Override
          public void onResult(boolean confirmed) {
            success(NET_ERR_BUT_CONTINUE, "");
          }
        });
      }
    }
  }

  /**
   * The dialog is added as a fragment with commitAllowingStateLoss, so the commit does not throw
   * after the Activity has saved its state.
   */
  private void showProgress(String title) {
    // 只有未结束的Activity才添加进度框
    if (context == null
        || !(context instanceof Activity)
        || ((Activity) context).isFinishing())
      return;
    progressDialog = new LoadingDialog();
    progressDialog.init(context, title);
    progressDialog.setCancelable(true);
    if (context instanceof Activity) {
      FragmentTransaction fft = ((Activity) context).getFragmentManager().beginTransaction();
      fft.add(progressDialog, "progress bar");
      fft.commitAllowingStateLoss();
    }
  }

  /**
   * These are the values success receives. 0, 10000 and 20000 match the ET branch boundaries, so
   * an unmapped raw ET can compare equal to them.
   */
  public static final int NET_SUCCESS = 0;
  public static final int NET_SERVER_ERR = 1;  // 错误数在10000以内的Server端描述错误
  public static final int NET_RESP_WARING = 10000;  // 自定义警告.
  public static final int NET_RESP_ERR = 20000;     // 错误数在20000及以上的全局统一响应
  public static final int NET_ERR = 30000;          // 网络或者本地错误
  public static final int NET_CANCELED = 40000;     // 用户取消
  public static final int NET_ERR_BUT_CONTINUE = 50000; // 错误提示后可继续处理

  /**
   * NET_ERR is reported whatever the context. The toast appears only for a live Activity when
   * showErrorToast is set.
   */
  @Override
  public void onError(Throwable ex, boolean isOnCallback) {
    if (progressDialog != null) {
      progressDialog.dismissAllowingStateLoss();
      progressDialog = null;
    }
    success(NET_ERR, "");
    if (context == null
        || !(context instanceof Activity)
        || ((Activity) context).isFinishing())
      return;

    if (showErrorToast) {
      ToastUtils.showVerticalToast(context, "", Toast.LENGTH_SHORT);
    }
  }

  /**
   * Reports NET_CANCELED with no toast or dialog.
   */
  @Override
  public void onCancelled(Callback.CancelledException e) {
    if (progressDialog != null) {
      progressDialog.dismissAllowingStateLoss();
      progressDialog = null;
    }
    success(NET_CANCELED, "");
  }

  /**
   * Closes the progress dialog only if no earlier callback already did.
   */
  @Override
  public void onFinished() {
    if (progressDialog != null) {
      progressDialog.dismissAllowingStateLoss();
      progressDialog = null;
    }
  }
}
