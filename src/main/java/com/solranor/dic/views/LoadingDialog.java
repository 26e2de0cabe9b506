/*
 * Shows a borderless, title-less dialog whose image plays an animation loaded from resources.
 * onCreateView inflates the layout and starts the animation each time the view is created. init
 * stores a context and a message in the fragment's fields.
 */
package com.solranor.dic.views;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solranor.dic.R;

import org.xutils.x;

public class LoadingDialog extends DialogFragment {
    private Context context;
    private String message;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent background means only the inflated layout is visible, without the
        // default dialog frame.
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.loding_dialog, container);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        // The animation is loaded with the application context from xUtils, not with the
        // fragment's own context.
        Animation animation = AnimationUtils.loadAnimation(x.app(), R.anim.loading_animation);
        imageView.startAnimation(animation);
        return view;
    }

    public void init(Context context, String message) {
        this.context = context;
        this.message = message;
    }
}
