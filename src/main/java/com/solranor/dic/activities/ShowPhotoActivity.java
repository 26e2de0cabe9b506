/*
 * Shows one photo full screen by growing it from where it sat on the calling screen; the intent
 * supplies the photo's position, its view size and its URL. buildLayout creates a transparent root
 * holding an ImageView of that size at the top-left. playEnterAnimation moves and scales the photo
 * to the screen centre while the root fades to black. Back, or a tap on the root, runs
 * playExitAnimation, which plays the same values in reverse and finishes with no transition when
 * the photo animation ends.
 */
package com.solranor.dic.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solranor.dic.R;

import org.xutils.common.util.DensityUtil;
import org.xutils.x;

public class ShowPhotoActivity extends BaseActivity {

    /**
     * Width and height of the photo's original view, at indexes 0 and 1.
     */
    private int[] viewSize;
    /**
     * X and Y of the photo on the calling screen, used directly as translation from the top-left.
     */
    private int[] photoPosition;
    private String photoUrl;

    private ImageView photoView;

    private BackgroundFader backgroundFader;

    @Override
    public ViewGroup getTopContainer() {
        return null;
    }

    @Override
    public boolean shouldUseExitAnim() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back always runs the exit animation instead of finishing at once; the activity closes
        // when that animation ends.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            playExitAnimation();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar, so the window covers the full screen size that the animations
        // centre against.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        photoPosition = intent.getIntArrayExtra("photo_position");
        photoUrl = intent.getStringExtra("photo_url");
        viewSize = intent.getIntArrayExtra("view_size");
        // Both arrays need at least two entries and the URL must be non-empty; otherwise the
        // activity closes before any view is built.
        if (photoPosition.length < 2 ||
                TextUtils.isEmpty(photoUrl) ||
                viewSize.length < 2) {
            finish(); return;
        }
        buildLayout();
        playEnterAnimation();
    }

    // Moves the photo from its original position to the screen centre, scaled to the screen width
    private void playEnterAnimation() {
        // The background alpha runs from 0 to 255 over the same 300 ms as the photo movement.
        ValueAnimator animator = ValueAnimator.ofInt(0, 255);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (backgroundFader != null) {
                    backgroundFader.setBackgroundAlpha(value);
                }
            }
        });
        animator.start();

        int width = DensityUtil.getScreenWidth();
        int height = DensityUtil.getScreenHeight();
        // End X centres the view: with a 1080 px wide screen and a 270 px wide view, 540 - 135 =
        // 405.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
                "translationX",photoPosition[0],width/2-viewSize[0]/2);
        // End Y simplifies to height/2 - viewSize[1]/2; for a 1920 px tall screen and a 270 px
        // tall view, 540 - 135 + 960 - 540 = 825, which equals 960 - 135.
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
                "translationY",photoPosition[1],
                width/2-viewSize[1]/2+height/2-width/2);
        // Both axes scale by screen width over the view's side, so the view ends as a square as
        // wide as the screen; 1080 / 270 gives 4.0 on each axis. Scaling uses the view's centre as
        // pivot, so the centred position holds.
        PropertyValuesHolder pvhSX = PropertyValuesHolder.ofFloat(
                "scaleX",1,(float)width/viewSize[0]);
        PropertyValuesHolder pvhSY = PropertyValuesHolder.ofFloat(
                "scaleY",1,(float)width/viewSize[1]);
        ObjectAnimator.ofPropertyValuesHolder(
                photoView,pvhX,pvhY,pvhSX,pvhSY)
                .setDuration(300)
                .start();
    }

    // Reverses the enter animation and closes the activity when it ends
    private void playExitAnimation() {
        // If buildLayout never ran, there is nothing to animate and the activity is not finished
        // here.
        if (photoView == null) return;
        ValueAnimator animator = ValueAnimator.ofInt(255, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (backgroundFader != null) {
                    backgroundFader.setBackgroundAlpha(value);
                }
            }
        });
        animator.start();

        int width = DensityUtil.getScreenWidth();
        int height = DensityUtil.getScreenHeight();
        // The start and end values are those of playEnterAnimation swapped, so the photo returns
        // to photoPosition at scale 1.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
                "translationX",width/2-viewSize[0]/2,photoPosition[0]);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
                "translationY",
                width/2-viewSize[1]/2+height/2-width/2,photoPosition[1]);
        PropertyValuesHolder pvhSX = PropertyValuesHolder.ofFloat(
                "scaleX",(float)width/viewSize[0],1);
        PropertyValuesHolder pvhSY = PropertyValuesHolder.ofFloat(
                "scaleY",(float)width/viewSize[1],1);
        ObjectAnimator photoAnimator = ObjectAnimator.ofPropertyValuesHolder(
                photoView,pvhX,pvhY,pvhSX,pvhSY);
        photoAnimator.setDuration(300).start();
        photoAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                // Closing waits for the photo animation to end, and the no-op transitions leave
                // the reversed motion as the only visible exit.
                finish();
                overridePendingTransition(R.anim.no_trans,R.anim.no_trans);
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
    }

    private void buildLayout() {
        FrameLayout root = new FrameLayout(this);
        root.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts transparent; the fader darkens it during the enter animation.
        root.setBackgroundColor(Color.TRANSPARENT);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playExitAnimation();
            }
        });
        photoView = new ImageView(this);
        // Fixed to the original view size at the FrameLayout's top-left, so translation alone
        // places it at photoPosition.
        photoView.setLayoutParams(new FrameLayout.LayoutParams(
                viewSize[0],viewSize[1]));
        x.image().bind(photoView,photoUrl);
        root.addView(photoView);
        setContentView(root);
        backgroundFader = new BackgroundFader(root);
    }

    private class BackgroundFader {
        private final View background;

        BackgroundFader(View background) {
            this.background = background;
        }
        void setBackgroundAlpha(int alpha) {
            // Example: alpha 128 gives 0x80000000, black at half opacity, and alpha 0 gives a
            // fully transparent background.
            if (background != null) {
                // alpha goes into the top byte, giving black with that opacity
                int value = alpha * 0x1000000;
                background.setBackgroundColor(value);
            }
        }
    }
}
