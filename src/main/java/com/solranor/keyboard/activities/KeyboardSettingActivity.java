/*
 * Hosts the keyboard settings screen. KeyboardSettingFragment fills the container, and both the
 * left toolbar button and the hardware back key call its goBack, which either pops a sub-page or
 * finishes the activity. Sub-pages opened by that fragment show or hide the right toolbar button
 * through setRightButton.
 */
package com.solranor.keyboard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.solranor.R;
import com.solranor.keyboard.fragments.KeyboardSettingFragment;

public class KeyboardSettingActivity extends FragmentActivity {
    KeyboardSettingFragment settingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_setting_layout);
        // The listener reads settingFragment only when the button is tapped, and by then the field
        // has been assigned below.
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingFragment.goBack();
            }
        });

        settingFragment = new KeyboardSettingFragment();
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, settingFragment);
        transaction.commit();
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the toolbar, and disabling also drops
     * the previous listener.
     */
    public void setRightButton(boolean enabled, View.OnClickListener clickListener) {
        ImageButton rightButton = findViewById(R.id.btn_right);
        rightButton.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        if (enabled)
            rightButton.setOnClickListener(clickListener);
        else
            rightButton.setOnClickListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            // The menu key is consumed with no action, because handled stays true.
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                settingFragment.goBack();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

}
