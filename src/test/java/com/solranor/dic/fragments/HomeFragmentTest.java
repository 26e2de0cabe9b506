/*
 * Tests the home screen's word cards, banner, extension row and launch ad, and the copies of
 * server replies it caches in shared preferences. Each test builds HomeActivity directly and waits
 * on card texts, banner counts or preference values. The second test lets a first activity write
 * the cache, then checks that a second activity shows the cached content before the server
 * answers. pull feeds touch events to the list to trigger a refresh, and swipeToEnd loads the next
 * page.
 */
package com.solranor.dic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solranor.dic.AppTestSupport;
import com.solranor.dic.R;
import com.solranor.dic.activities.BrowserActivity;
import com.solranor.dic.activities.HomeActivity;
import com.solranor.stubserver.DicServer;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestSupport {

    private static final String MONGOL = "\u182E\u1823\u1829\u182D\u1823\u182F", MORI = "\u182E\u1823\u1837\u1822";

    private static RecyclerView list(HomeActivity home) {
        return home.findViewById(R.id.rv_need_translate);
    }

    /** The word on the card at this adapter position (0 is the pull header, 1 the banner, 2 the extension row). */
    private static String card(HomeActivity home, int position) {
        RecyclerView.ViewHolder holder = list(home).findViewHolderForAdapterPosition(position);
        // An empty string stands for a card that is not laid out yet, so idleUntil keeps polling
        // instead of failing on a null holder.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.tv_word)).getText().toString();
    }

    private static ViewPager banner(HomeActivity home) {
        return home.findViewById(R.id.auto_page);
    }

    private static Fragment top(HomeActivity home) {
        List<Fragment> fragments = home.getSupportFragmentManager().getFragments();
        // Unlike AccountTestSupport.top, an empty fragment list throws here.
        return fragments.get(fragments.size() - 1);
    }

    private SharedPreferences prefs() {
        // The preference file the home screen writes its cached replies and the launch ad to.
        return app.getSharedPreferences("Net_interface_Share", Context.MODE_PRIVATE);
    }

    /** A finger drawn down the list in steps, as the list sees a pull. */
    private static void pull(RecyclerView view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        // Sends 13 events: i = -1 is the down event at fromY, 0 to 10 are moves, and 11 is the up
        // event. i is clamped to 0..10, so with fromY 100 and toY 400, i = 5 is at 250 and the up
        // event is at 400. Each event is 20 ms after the previous one.
        for (int i = -1; i <= 11; i++) {
            int action = i < 0 ? MotionEvent.ACTION_DOWN : i > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float y = fromY + (toY - fromY) * Math.max(0, Math.min(10, i)) / 10;
            MotionEvent event = MotionEvent.obtain(now, now + 20 * (i + 1), action, 100, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void homeShowsTheBannerTheExtensionRowAndTheWordCardsAndStoresTheNextLaunchAd() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for three things at once: the first card's word, three banner pages, and the first
        // banner image decoded into a bitmap.
        idleUntil(() -> MONGOL.equals(card(home, 3)) && banner(home).getAdapter().getCount() == 3
                && ((ImageView) banner(home).getChildAt(0).findViewById(R.id.iv_auto_page)).getDrawable() instanceof BitmapDrawable);
        assertEquals("12", ((TextView) list(home).findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_trans_count)).getText());

        banner(home).getChildAt(0).performClick();
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(store.ads.get(0)[1], ad.getStringExtra("adUrl"));

        int[] extensions = {R.id.rl_home_extend_hot_words, R.id.rl_home_extend_untrans_words, R.id.rl_home_extend_score_rank};
        Class<?>[] pages = {LatestWordsFragment.class, UnTransFragment.class, ScoreRankFragment.class};
        for (int i = 0; i < 3; i++) {
            home.findViewById(extensions[i]).performClick();
            idleFor(100);
            assertEquals(pages[i], top(home).getClass());
            // Popped at once so that the next extension is tapped on the home page, not on the
            // page just opened.
            home.getSupportFragmentManager().popBackStackImmediate();
        }

        // The launch ad image is written to a file whose path is stored, so the test waits until
        // that file exists.
        idleUntil(() -> new File(prefs().getString("LAUNCH_AD_IMAGE_PATH", "")).isFile());
        assertEquals(DicServer.DIC + "/help.html", prefs().getString("LAUNCH_AD_URL", ""));
    }

    @Test
    public void theCachedCopiesShowFirstAndANewBannerFromTheServerReplacesThem() {
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        // Both cached replies must be stored before the first activity is torn down, or the second
        // activity would have nothing to show.
        idleUntil(() -> prefs().getString("NET_INTERFACE_CIRCLE_AD", "").contains("ad-3"));
        idleUntil(() -> !prefs().getString("NET_INTERFACE_TIME_LINE", "").isEmpty());
        first.pause().stop().destroy();
        // The fourth ad is added only on the server, so a banner of 4 can only come from a fresh
        // reply.
        store.ads.add(new String[]{DicServer.DIC + "/img/ad-4.png", ""});

        HomeActivity home;
        synchronized (store) {  // the server stand-in answers once the cached copies are laid out
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Only the main looper is idled, so the second activity shows the cached copies: the
            // same first card and 3 banner pages.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MONGOL, card(home, 3));
            assertEquals(3, banner(home).getAdapter().getCount());
        }
        // Once the lock is released, the server's answer grows the banner to 4.
        idleUntil(() -> banner(home).getAdapter().getCount() == 4);
    }

    @Test
    public void pullingRefreshesTheWordsAndScrollingToTheEndLoadsMore() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = list(home);
        idleUntil(() -> MONGOL.equals(card(home, 3)));
        // Raising this word's search count makes it the first card after a refresh, as the wait
        // below expects.
        store.wordBySubject(MORI).searchCount = 100;
        // Child 0 is the pull header. It has zero height at rest, grows during the pull, and
        // returns to 0 once the refresh ends.
        assertEquals(0, list.getChildAt(0).getHeight());

        pull(list, 100, 400);
        idleUntil(() -> MORI.equals(card(home, 3)));
        idleUntil(() -> list.getChildAt(0).getHeight() == 0);

        // 10 cards plus the header, the banner and the extension row. The next page adds 10 more
        // cards.
        assertEquals(10 + 3, list.getAdapter().getItemCount());
        swipeToEnd(list);
        idleUntil(() -> list.getAdapter().getItemCount() == 20 + 3);
    }
}
