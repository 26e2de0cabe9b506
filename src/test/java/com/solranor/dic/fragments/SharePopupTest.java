/*
 * Checks each entry of the share popup opened from word 1's menu. Bainu shares are answered
 * through BainuApp and read back from BNEntryActivity's last request. WeChat shares are read from
 * WXAPIFactory.lastRequest. Without Bainu installed, the install dialog must open the SDK server's
 * download.
 */
package com.solranor.dic.fragments;

import static com.solranor.dic.fragments.Pages.MONGOL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.solranor.bainu.BainuApiFactory;
import com.solranor.bainu.ShareContent;
import com.solranor.bainu.ShareRequest;
import com.solranor.bainu.model.ImageMessage;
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
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePopupTest extends AppTestSupport {

    private HomeActivity home;
    private View page;

    /** Clicks this entry of the share popup that the menu of word 1's page opens. */
    private void share(int entry) throws Exception {
        // Home and the word page are built on the first call only, so later shares in one test
        // reuse the same page.
        if (home == null) {
            home = Pages.home();
            page = Pages.openWord(home, MONGOL).getView();
        }
        Pages.menu(page, R.id.vt_share);
        // The menu must have opened a SharePopup that is showing before the entry is tapped.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup instanceof SharePopup && popup.isShowing());
        Pages.tap(popup.getContentView().findViewById(entry));
    }

    @Test
    public void bainuChatAndMomentsGetTheWordsWebPage() throws Exception {
        BainuApp.install();
        // Chat uses scene 1 and ll_bainu_qomrlg uses scene 0. Each pass shares, lets the app
        // answer the launch, then reads the request it got.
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
    public void aBainuShareOfAnImageReportsItsLaunch() throws Exception {
        BainuApp.install();
        ImageMessage image = new ImageMessage();
        image.setNetUri(Uri.parse("http://static.example/boman/boman-app.png"));
        ShareRequest request = new ShareRequest();
        request.content = new ShareContent(image);
        request.scene = 0;
        // Calls the SDK directly, not through the popup, and expects an image request of type 2
        // carrying its network URI.
        assertTrue(BainuApiFactory.getInstance().share(request));
        assertTrue(BainuApp.answerLaunch());
        assertEquals(2, BNEntryActivity.getLastShareRequest().getInt("BainuShareType"));
        assertEquals("http://static.example/boman/boman-app.png",
                BNEntryActivity.getLastShareRequest().getString("BainuShareNetImageUri"));
    }

    @Test
    public void withoutBainuTheInstallDialogOpensItsDownload() throws Exception {
        // install() isn't called here, so the test itself waits for the SDK's download URL.
        // Sharing then opens the install dialog.
        idleUntil(() -> BainuApiFactory.getInstance().getDownloadUrl() != null);
        share(R.id.ll_bainu_chat);
        idleUntil(() -> Pages.dialog(home) != null);
        View dialog = Pages.dialog(home).getView();
        assertEquals(app.getString(R.string.install), Pages.text(dialog, R.id.vb_positive));
        Pages.tap(dialog.findViewById(R.id.vb_positive));
        // The positive button starts a view intent for bainu.apk on the SDK server.
        Intent download = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(DicServer.SDK + "/download/bainu.apk", download.getDataString());
    }

    @Test
    public void weChatSessionAndTimelineGetTheWordsWebPage() throws Exception {
        for (int scene : new int[] {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline}) {
            share(scene == SendMessageToWX.Req.WXSceneSession ? R.id.ll_wechat_chat : R.id.ll_wechat_moment);
            // The captured request must carry the scene and word 1's share URL, and its title need
            // only begin with MONGOL.
            SendMessageToWX.Req request = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
            assertEquals(scene, request.scene);
            assertEquals(ApiRequests.shareUrl(1), ((WXWebpageObject) request.message.mediaObject).webpageUrl);
            assertTrue(request.message.title.startsWith(MONGOL));
        }
    }
}
