package com.solranor.dic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solranor.advancedtextview.Screen;
import com.solranor.bainu.BainuApiFactory;
import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.dic.activities.HomeActivity;
import com.solranor.dic.api.ApiRequests;
import com.solranor.im.BainuApp;
import com.solranor.im.bainuSdk.BNEntryActivity;
import com.solranor.stubserver.DicServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePopupTest extends AppTestSupport {

    private static final String MONGOL = "\u182E\u1823\u1829\u182D\u1823\u182F";

    private HomeActivity home;

    /** Clicks this entry of the share popup the word page's menu opens (home, first word card: word 1). */
    private void share(int entry) {
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            RecyclerView cards = (RecyclerView) home.findViewById(R.id.rv_need_translate);
            idleUntil(() -> cards.findViewHolderForAdapterPosition(3) != null);
            cards.findViewHolderForAdapterPosition(3).itemView.performClick();
            idleUntil(() -> home.findViewById(R.id.tv_subject) != null
                    && MONGOL.equals(((TextView) home.findViewById(R.id.tv_subject)).getText().toString()));
        }
        clickEvent(home.findViewById(R.id.iv_done));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        Screen.tap(menu.getContentView().findViewById(R.id.vt_share), 5, 5);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof SharePopup && popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        idleFor(50);
    }

    @Test
    public void bainuChatAndMomentsGetTheWordsWebPage() throws Exception {
        BainuApp.install();
        for (int scene : new int[] {1, 0}) {
            share(scene == 1 ? R.id.ll_bainu_chat : R.id.ll_bainu_qomrlg);
            assertTrue(BainuApp.answerLaunch());
            Bundle request = BNEntryActivity.getLastShareRequest();
            assertEquals(scene, request.getInt("BainuScene"));
            assertEquals(5, request.getInt("BainuShareType"));
            assertEquals(ApiRequests.shareUrl(1), request.getString("BainuShareWebPageUri"));
            assertEquals(MONGOL, request.getString("BainuShareTitle"));
        }
    }

    @Test
    public void withoutBainuTheInstallDialogOpensItsDownload() {
        idleUntil(() -> BainuApiFactory.getInstance().getDownloadUrl() != null);
        share(R.id.ll_bainu_chat);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("progress bar");
        Screen.tap(dialog.getView().findViewById(R.id.vb_positive), 5, 5);
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(DicServer.SDK + "/download/bainu.apk", download.getDataString());
    }

    @Test
    public void weChatSessionAndTimelineGetTheWordsWebPage() {
        for (int scene : new int[] {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline}) {
            share(scene == SendMessageToWX.Req.WXSceneSession ? R.id.ll_wechat_chat : R.id.ll_wechat_moment);
            SendMessageToWX.Req request = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
            assertEquals(scene, request.scene);
            assertEquals(ApiRequests.shareUrl(1), ((WXWebpageObject) request.message.mediaObject).webpageUrl);
            assertTrue(request.message.title.startsWith(MONGOL));
        }
    }
}
