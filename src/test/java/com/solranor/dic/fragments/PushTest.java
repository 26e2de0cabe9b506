/*
 * Drives the push screens with Robolectric against the test store. The @Before clears process-wide
 * push state and then logs in. Each test opens home and the account page, then idles until fetched
 * pushes show up as counts, badges, rows or saved prefs.
 */
package com.solranor.dic.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.solranor.dic.AppState;
import com.solranor.dic.R;
import com.solranor.dic.account.PushDao;
import com.solranor.stubserver.Store;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AccountTestSupport {

    @Before
    public void noPushesYet() throws Exception {
        // process-wide state that earlier tests may have left behind
        Field pending = Class.forName("com.solranor.dic.utils.PushFetcher").getDeclaredField("pendingCallback");
        // The field is reached by name through reflection, and setAccessible lets the write
        // through whatever access modifier it has.
        pending.setAccessible(true);
        // The null receiver works because the field is static, so every test starts with no
        // pending callback.
        pending.set(null, null);
        AppState.unreadPushCount = 0;
        AppState.newVersionCount = 0;
        store.clientVersion = "1.0.0";
        logIn();
    }

    @Test
    public void pushesAreFetchedCountedListedNewestFirstAndCleared() {
        Store.Word mongol = store.word(1);
        // Adds 23 translations by another user (USER_ID + 1) and notifies each one. The store
        // already holds 2 pushes for this user, as the background test shows by seeing exactly 2
        // with nothing added, so the total is 25.
        for (int i = 1; i <= 23; i++) {
            store.notifyTranslation(mongol, store.addTranslation(mongol.id, "Mongol " + i, "", Store.USER_ID + 1));
        }
        openHome();
        idleUntil(() -> AppState.unreadPushCount == 25);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_push).getVisibility());
        RecyclerView rows = openAccount().getView().findViewById(R.id.rv_setting);
        // Row 5 of the account list is the push row, and its badge shows while pushes are unread.
        assertEquals(View.VISIBLE, row(rows, 5).findViewById(R.id.vt_push).getVisibility());

        tapRow(rows, 5);
        // Opening the list loads a first page of 20 and marks everything read. That zeroes the
        // count and hides the home badge.
        RecyclerView list = listWith(shown(PushFragment.class), R.id.rv_push, 20);
        assertEquals(0, AppState.unreadPushCount);
        assertEquals(View.GONE, home.findViewById(R.id.tv_push).getVisibility());
        // Newest first: translation 23, the last one added, is on top, and after loading the rest,
        // row 24 (the 25th) is the oldest.
        assertEquals("Mongol 23", rowText(list, 0, R.id.vt_title));
        loadMore(list, 25);
        assertEquals("Mongol, sense 3", rowText(list, 24, R.id.vt_title));

        tapBar(R.id.iv_done);
        // The done button asks for confirmation, and answering yes empties both the list and the
        // pushes saved through PushDao.
        assertEquals(string(R.string.is_clean_push), answer(home, true));
        assertEquals(0, dataRows(list));
        assertTrue(new PushDao().loadPushes(Integer.MAX_VALUE).isEmpty());
    }

    @Test
    public void pushesFetchedWhileTheAppIsInTheBackgroundWithAServiceDoNotVibrate() {
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // A process of this package at service importance makes the app look backgrounded with a
        // running service, and no vibration pattern may be recorded.
        process.importance = RunningAppProcessInfo.IMPORTANCE_SERVICE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        openHome();
        idleUntil(() -> AppState.unreadPushCount == 2);
        assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void pushSettingsToggleSendsThemAndKeepsThePrefs() {
        store.users.get(Store.USER_ID).pushFavorite = false;
        openHome();
        RecyclerView rows = openAccount().getView().findViewById(R.id.rv_setting);
        SharedPreferences prefs = app.getSharedPreferences("SHARE_SETTING", Context.MODE_PRIVATE);
        // The server has favourite pushes off, and the prefs default to true here, so the wait
        // ends once that value has reached the prefs.
        idleUntil(() -> !prefs.getBoolean("PUSH_IS_FAVORITE_CHECKED", true));
        tapRow(rows, 8);
        // Row 8 opens the settings, and their row 1 opens the push toggles.
        tapRow(shown(SettingFragment.class).getView().findViewById(R.id.rv_setting), 1);
        RecyclerView toggles = shown(PushSettingFragment.class).getView().findViewById(R.id.rv_setting);
        assertFalse(((CheckBox) row(toggles, 1).findViewById(R.id.cb)).isChecked());

        row(toggles, 0).performClick();
        // Toggle row 0 turns publish pushes off both on the server and in the prefs.
        idleUntil(() -> !store.users.get(Store.USER_ID).pushPublish);
        assertFalse(prefs.getBoolean("PUSH_IS_PUBLISH_CHECKED", true));
        row(toggles, 2).performClick();
        // Row 2 turns the foreground-vibrate pref off. The server's favourite flag is still off
        // afterwards, so neither click sent it back as on.
        assertFalse(prefs.getBoolean("PUSH_IS_FOREGROUND_VIBRATE", true));
        assertFalse(store.users.get(Store.USER_ID).pushFavorite);
    }
}
