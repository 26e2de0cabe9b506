/*
 * Shows a full-width popup with four share targets and, when one is tapped, sends a web-page link
 * for the current content to Bainu or WeChat. The constructor wires each target view to onClick,
 * sizes the window and creates both SDK handles. onClick maps the tapped view to a share method
 * and a scene number, then dismisses the popup. Both share paths build the page address from
 * contentId through ApiRequests.shareUrl and use word, or a fixed fallback when it is empty, as
 * the text. If Bainu is absent, an install prompt is shown instead, and that prompt needs the
 * context to be an Activity.
 */
package com.solranor.dic.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solranor.bainu.BainuApi;
import com.solranor.bainu.BainuApiFactory;
import com.solranor.bainu.ShareContent;
import com.solranor.bainu.ShareRequest;
import com.solranor.bainu.model.WebPageMessage;
import com.solranor.dic.R;
import com.solranor.dic.api.ApiRequests;
import com.solranor.dic.utils.BitmapUtils;
import com.solranor.dic.utils.StringUtils;
import com.solranor.dic.views.ErrorDialog;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class SharePopup extends PopupWindow implements View.OnClickListener {

    /**
     * Id of the shared content; both share paths turn it into the page address through
     * ApiRequests.shareUrl.
     */
    private int contentId;
    /**
     * Kept for the install prompt and its browser intent; the prompt is shown only when this is an
     * Activity.
     */
    private Context context;
    private String word;

    private final BainuApi bainuApi;
    private final IWXAPI wxApi;

    public SharePopup(Context context, int contentId, String word) {
        View contentView = View.inflate(context, R.layout.pop_share, null);

        contentView.findViewById(R.id.ll_bainu_chat).setOnClickListener(this);
        contentView.findViewById(R.id.ll_bainu_qomrlg).setOnClickListener(this);
        contentView.findViewById(R.id.ll_wechat_chat).setOnClickListener(this);
        contentView.findViewById(R.id.ll_wechat_moment).setOnClickListener(this);

        setContentView(contentView);

        // Measures with both specs at 0, which is UNSPECIFIED, so the content gets its natural
        // size before the window lays it out.
        contentView.measure(0, 0);
        // Width fills the parent and height wraps the content, whatever size the measure above
        // produced.
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // PopupWindow reacts to outside touches only when a background is set; a transparent one
        // keeps that background invisible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.contentId = contentId;
        this.context = context;
        this.word = word;

        bainuApi = BainuApiFactory.getInstance();
        // Created and registered once per popup, so every WeChat share from this instance reuses
        // the same handle.
        wxApi = WXAPIFactory.createWXAPI(context, "", true);
        wxApi.registerApp("");
    }

    @Override
    public void onClick(View view) {
        // Bainu scenes are passed as raw numbers, 1 for chat and 0 for the other Bainu target;
        // WeChat uses the SDK's session and timeline constants.
        switch (view.getId()) {
            case R.id.ll_wechat_moment:
                shareToWeChat(SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.ll_bainu_chat:
                shareToBainu(1);
                break;
            case R.id.ll_wechat_chat:
                shareToWeChat(SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.ll_bainu_qomrlg:
                shareToBainu(0);
                break;
            default:
                break;
        }
        // Runs for every tap, including ids not listed, so the popup closes whether or not a share
        // was started.
        dismiss();
    }

    private void shareToBainu(final int scene) {
        // When Bainu is missing, nothing is shared; the user is instead asked to install it from
        // the SDK's download address.
        if (!bainuApi.isInstalled()) {
            openUrlOrPromptInstall(bainuApi.getDownloadUrl());
        } else {
            // 初始化WebPage消息，将URL设置进去
            WebPageMessage webPage = new WebPageMessage();
            webPage.setUri(Uri.parse(ApiRequests.shareUrl(contentId)));

            // 初始化分享内容，将文字和图片设置进去
            final ShareContent content = new ShareContent(webPage);
            // A null or empty word falls back to a fixed name, so the share text is never empty.
            content.setText("" + StringUtils.defaultIfEmpty(word, "Boman") + "");
            content.setImageUri(Uri.parse("http://static.example/boman/boman-app.png"));

            final ShareRequest request = new ShareRequest();
            request.content = content;
            request.scene = scene;
            // Only nonzero codes are logged; neither success nor failure is shown to the user.
            request.setCallback(new ShareRequest.ShareCallback() {
                @Override
                public void onError(int code, String errMsg) {
                    if (code != 0) {
                        LogUtil.e("ErrorMessage: " + errMsg);
                    }
                }
            });

            bainuApi.share(request);
        }
    }

    /**
     * Does nothing without an Activity context, because the confirm dialog needs one. On confirm
     * the address opens with ACTION_VIEW, and any exception, such as no app able to handle it, is
     * printed and swallowed.
     */
    private void openUrlOrPromptInstall(final String url) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        ErrorDialog.showConfirmDialog((Activity) context,
                x.app().getString(R.string.need_install_bainu),
                x.app().getString(R.string.install),
                x.app().getString(R.string.no), new ErrorDialog.ErrorDialogListener() {
                    @Override
                    public void onResult(boolean confirm) {
                        if (confirm) {
                            try {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void shareToWeChat(final int scene) {
        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = ApiRequests.shareUrl(contentId);
        WXMediaMessage msg = new WXMediaMessage();
        // The title is the word, or the fallback, followed by a fixed escaped suffix; the
        // description is left empty.
        msg.title = "" + StringUtils.defaultIfEmpty(word, "Boman")
                + "\u300b\u600e\u4e48\u7ffb\u8bd1\uff08\u6765\u81eaBoman\u8bcd\u5178\u5e73\u53f0\uff09";
        msg.description = "";

        // The launcher icon is decoded on each share and encoded as PNG for the thumbnail;
        // toPngBytes recycles this bitmap, so it must not be used afterwards.
        Bitmap bitmap = BitmapFactory.decodeResource(x.app().getResources(), R.mipmap.ic_launcher);
        msg.thumbData = BitmapUtils.toPngBytes(bitmap, true);

        msg.mediaObject = object;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" plus the current millisecond time, giving each request its
        // own tag.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // With a null type only the timestamp string is returned; otherwise the type is prefixed,
        // as in "webpage" followed by the millis digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
