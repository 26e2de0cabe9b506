/*
 * Turns the media object of a share into bundle entries keyed by its type code: 1 for text, 2 for
 * an image, 5 for a web page. The type is written first. Then one switch branch checks that type's
 * fields and adds the matching key, logging through Logger and returning false on the first rule
 * broken. It is called from ShareMediaBundler after the thumbnail checks, which supply the flag
 * the web page branch depends on.
 */
package com.solranor.bainu.share;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.solranor.bainu.ShareContent;
import com.solranor.bainu.model.ImageMessage;
import com.solranor.bainu.model.TextMessage;
import com.solranor.bainu.model.WebPageMessage;
import com.solranor.bainu.util.Logger;

public class ShareMessageBundler {

    /**
     * Validates the message part of a share and writes it into the bundle. Returns false on null
     * content, a null media object, an unsupported type or a failed check. Keys written before a
     * failure stay in the bundle, so a false result means the bundle must not be sent.
     */
    public static boolean toBundle(ShareContent shareContent, Bundle bundle,
                                   boolean isThumbArrayAndUriNull, Context context) {
        boolean success;
        if (shareContent == null) {
            Logger.log("MediaMessage is null");
            success = false;
        } else {
            ShareContent.MediaObject mediaObject = shareContent.getMediaObject();
            if (mediaObject == null) {
                success = false;
            } else {
                int shareType = mediaObject.getType();
                // Written before any check, so even a rejected or unsupported type leaves
                // BainuShareType in the bundle.
                bundle.putInt("BainuShareType", shareType);
                // Each branch can only lower this to false; a branch that adds its key leaves it
                // true.
                success = true;
                switch (shareType) {
                    case 1:
                        // The cast relies on type 1 coming only from TextMessage. Any other
                        // media object that returns 1 throws ClassCastException here.
                        String text = ((TextMessage) mediaObject).getText();
                        // TextUtils.isEmpty treats null and an empty string alike, so both fail
                        // here.
                        if (TextUtils.isEmpty(text)) {
                            Logger.log("Text is empty");
                            success = false;
                        } else {
                            bundle.putString("BainuShareText", text);
                        }
                        break;
                    case 2:
                        ImageMessage imageMessage = (ImageMessage) mediaObject;
                        Uri imageUri = imageMessage.getNetUri();
                        Uri localImageUri = imageMessage.getLocalUri();
                        byte[] picArray = imageMessage.getImageBytes();
                        // Sources are tried in a fixed order and only the first non-null one is
                        // checked. A bad net Uri fails the share even if a valid local Uri or byte
                        // array is also set.
                        if (imageUri != null) {
                            String netUri = imageUri.toString();
                            if (URLUtil.isHttpUrl(netUri) || URLUtil.isHttpsUrl(netUri)) {
                                bundle.putString("BainuShareNetImageUri", netUri);
                            } else {
                                Logger.log("Net Picture Uri must start with http:// or https://");
                                success = false;
                            }
                        } else if (localImageUri != null) {
                            String imageUrl = localImageUri.toString();
                            if (URLUtil.isFileUrl(imageUrl)) {
                                //禁止包含应用私有目录
                                if (imageUrl.contains(context.getFilesDir().getPath())) {
                                    Logger.log("Local image uri not allow containing " + context.getFilesDir().getPath()
                                            + ",because bainu no permission to load it");
                                    success = false;
                                    break;
                                }
                                if (imageUrl.contains(context.getCacheDir().getPath())) {
                                    Logger.log("Local image uri not allow containing " + context.getCacheDir().getPath()
                                            + ",because bainu no permission to load it");
                                    success = false;
                                    break;
                                }
                                //判断是否有sd卡权限
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        == PackageManager.PERMISSION_GRANTED) {
                                    //sd卡权限开启的情况下，验证图片合法性
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Only the image header is read, so no bitmap memory is
                                    // allocated. outHeight is not positive when the file is
                                    // missing or not a decodable image.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(imageUrl.replaceAll("file://", ""), options);
                                    if (options.outHeight <= 0) {
                                        Logger.log("not found any image from Local image Uri");
                                        success = false;
                                        break;
                                    }
                                }
                                bundle.putString("BainuShareLocalImageUri", imageUrl);
                            } else {
                                Logger.log("Local image Uri must start with file://");
                                success = false;
                            }
                        } else if (picArray != null && picArray.length > 0) {
                            //字节数组不得超过110KB
                            if (picArray.length <= 110 * 1024) {
                                // The limit is inclusive: 110 * 1024 = 112640 bytes passes and
                                // 112641 fails. A zero-length array never gets here and counts as
                                // no picture.
                                bundle.putByteArray("BainuImageArray", picArray);
                            } else {
                                Logger.log("picArray size do not allow higher than 100kb");
                                success = false;
                            }
                        } else {
                            Logger.log("Picture is null");
                            success = false;
                        }
                        break;
                    case 5:
                        // The flag comes from ShareMediaBundler and is true when neither thumbnail
                        // bytes nor a thumbnail Uri were given, so a web page share needs one of
                        // them.
                        if (isThumbArrayAndUriNull) {
                            Logger.log("thumbPicArray and thumbUri are all null");
                            success = false;
                        } else {
                            // Like the other casts, this assumes type 5 comes only from
                            // WebPageMessage.
                            WebPageMessage webPageMessage = (WebPageMessage) mediaObject;
                            Uri netUri = webPageMessage.getUri();
                            if (netUri != null) {
                                String netUrl = netUri.toString();
                                if (URLUtil.isHttpsUrl(netUrl) || URLUtil.isHttpUrl(netUrl)) {
                                    bundle.putString("BainuShareWebPageUri", netUrl);
                                } else {
                                    Logger.log("WebPage Uri must start with http:// or https://");
                                    success = false;
                                }
                            } else {
                                Logger.log("WebPage Uri is null");
                                success = false;
                            }
                        }
                        break;
                    // Any type other than 1, 2 or 5 ends here, for example 3 or 4.
                    default:
                        Logger.log("share type is not support");
                        success = false;
                        break;
                }
            }
        }

        return success;
    }

}
