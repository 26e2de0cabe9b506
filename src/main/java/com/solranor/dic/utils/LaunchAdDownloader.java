/*
 * Starts downloading a launch ad image as soon as it is constructed and records where the file was
 * saved. The request saves to a fixed path under the app's files directory, resumes partial
 * downloads and keeps that exact file name. Only success is handled: the saved path goes into
 * shared preferences. The waiting, progress, cancel, error and finish callbacks do nothing.
 */
package com.solranor.dic.utils;

import android.content.Context;

import com.solranor.dic.bean.LaunchAd;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LaunchAdDownloader {

    public LaunchAdDownloader(LaunchAd launchAd) {
        RequestParams entity = new RequestParams(launchAd.getImage_url());
        entity.setAutoResume(true);
        entity.setAutoRename(false);
        // The path is fixed and auto-rename is off, so each new download replaces the same file.
        entity.setSaveFilePath(x.app().getFilesDir().getPath() + "/img/launchAd");
        entity.setCancelFast(true);

        x.http().get(entity, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onSuccess(File file) {
                // apply writes asynchronously, and each success overwrites the path stored under
                // the same key.
                x.app().getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE)
                        .edit()
                        .putString("LAUNCH_AD_IMAGE_PATH", StringUtils.defaultIfEmpty(file.getPath(), ""))
                        .apply();

                LogUtil.e("path: " + file.getPath());
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

}
