package com.solranor.keyboard.activities;

import android.os.Bundle;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.solranor.R;
import com.solranor.keyboard.fragments.KeyboardStyleFragment;

public class KeyboardStyleSelectActivity extends FragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosts a KeyboardStyleFragment in content_area. A fresh instance is built every time
        // onCreate runs.
        KeyboardStyleFragment fragment = new KeyboardStyleFragment();
        FragmentTransaction ft = m().a();
        ft.b(R.id.content_area, fragment);
        ft.b();
    }
}
