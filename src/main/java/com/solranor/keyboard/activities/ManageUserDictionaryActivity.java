package com.solranor.keyboard.activities;

import android.os.Bundle;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.solranor.R;
import com.solranor.keyboard.fragments.UserDictionaryFragment;

public class ManageUserDictionaryActivity extends FragmentActivity{

    UserDictionaryFragment dictionaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is kept in a field, and a new one replaces content_area every time onCreate
        // runs.
        dictionaryFragment = new UserDictionaryFragment();
        FragmentTransaction ft = m().a();
        ft.b(R.id.content_area, dictionaryFragment);
        ft.b();
    }
}
