/*
 * Checks the common parts of a share request (title, description and thumbnail), writes them into
 * a bundle, then hands the same bundle to ShareMessageBundler for the type-specific part. The
 * thumbnail outcome is passed on as a flag, which the web page branch uses to insist on a
 * thumbnail. A failure here skips the message step entirely.
 */
package com.solranor.bainu.share;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.solranor.bainu.ShareContent;
import com.solranor.bainu.ShareRequest;
import com.solranor.bainu.util.Logger;

public class ShareMediaBundler {

    public static boolean toBundle(ShareRequest request, Bundle bundle, boolean isThumbArrayNullOrUrlIsNull, Context context) {
        // Starts true so that null content still reaches ShareMessageBundler, which logs it and
        // returns false.
        boolean success = true;
        ShareContent shareContent = request.content;
        if (shareContent != null) {
            String content = shareContent.getText();
            String description = shareContent.getTitle();
            byte[] thumbArray = shareContent.getImageData();
            Uri thumbUri = shareContent.getImageUri();
            if (shareContent.getMediaObject() == null) {
                Logger.log("MediaObject is null");
                success = false;
            } else {
                //网页消息必须填title
                if (shareContent.getMediaObject().getType() == 5 && TextUtils.isEmpty(content)) {
                    Logger.log("WebPage title is empty");
                    success = false;
                }
                // These writes happen even after the title check fails, so on a false result the
                // bundle may hold partial keys.
                bundle.putString("BainuShareTitle", content);  //转为title
                bundle.putString("BainuShareDescription", description); //转为desc
                // The byte array wins over the Uri when both are set; 59999 bytes is accepted and
                // 60000 is rejected.
                if (thumbArray != null) {
                    if (thumbArray.length < 60 * 1000) {
                        bundle.putByteArray("BainuShareThumb", thumbArray);
                    } else {
                        Logger.log("ThumbArray.length must be less than 60000");
                        success = false;
                    }
                } else if (thumbUri != null) {
                    String thumbUrl = thumbUri.toString();
                    if (URLUtil.isHttpsUrl(thumbUrl) || URLUtil.isHttpUrl(thumbUrl)) {
                        bundle.putString("BainuShareThumbUri", thumbUrl);
                    } else {
                        Logger.log("thumbUri must start with http:// or https://");
                        success = false;
                    }
                } else {
                    //缩略图数组和url都为空
                    isThumbArrayNullOrUrlIsNull = true;
                }
            }
        }

        //检查消息
        if (success) {
            success = ShareMessageBundler.toBundle(shareContent, bundle, isThumbArrayNullOrUrlIsNull, context);
        }
        return success;
    }

}
