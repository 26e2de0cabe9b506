/*
 * Shows the keyboard_content_area layout and puts a KeyboardStyleSelectFragment into its
 * content_area container; it has no other behaviour.
 */
package com.solranor.keyboard.activities;

import android.os.Bundle;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.solranor.R;
import com.solranor.keyboard.fragments.KeyboardStyleSelectFragment;

public class KeyboardStyleSelectActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_content_area);
        // Hosts a KeyboardStyleSelectFragment in content_area. A fresh instance is built every
        // time onCreate runs.
        KeyboardStyleSelectFragment fragment = new KeyboardStyleSelectFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment already sits in content_area, including one restored
        // after recreation, before the new one is added.
        ft.replace(R.id.content_area, fragment);
        ft.commit();
    }
}
