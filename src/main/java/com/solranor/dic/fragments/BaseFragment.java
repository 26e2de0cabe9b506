/*
 * Base for the app's swipe-back fragments. onCreateView injects the layout with xUtils, applies
 * the swipe-back setting, pads the top bar below the status bar and registers the fragment as a
 * back-stack listener, which onDestroyView removes. addFragment pushes a page into
 * frame_layout_home on the activity's back stack with custom animations and remembers it as
 * currentChild; any back-stack change clears it. Entering animations are wrapped so that
 * subclasses get transition start, end and repeat hooks.
 */
package com.solranor.dic.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.solranor.dic.R;
import com.solranor.dic.activities.BaseActivity;

import me.yokeyword.swipebackfragment.SwipeBackFragment;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class BaseFragment extends SwipeBackFragment implements FragmentManager.OnBackStackChangedListener {

    /**
     * Set once onCreateView has injected; onViewCreated injects only while it is false, that is
     * when a subclass builds its view without calling this onCreateView.
     */
    private boolean viewInjected = false;
    /**
     * Last page added through addFragment; it blocks adding that same instance again until the
     * back stack changes.
     */
    private BaseFragment currentChild;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInjected = true;
        //注入ContentView
        View view = x.view().inject(this, inflater, container);
        // A clickable root keeps touches from passing through to the fragment beneath it in the
        // shared container.
        view.setClickable(true);
        //初始化后退手势
        if (x.app().getSharedPreferences("SHARE_SETTING", Context.MODE_PRIVATE).getBoolean("SETTING_IS_SWIPE_RETURN", true))
            setSwipeBackEnable(true);
        else
            setSwipeBackEnable(false);

        // Before KITKAT, ll_top padding is zeroed. From KITKAT on, ll_top is padded by the status
        // bar height; for example, a height of 72 pushes the bar content 72 pixels down.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View topLayout = view.findViewById(R.id.ll_top);
            if(topLayout!=null){
                topLayout.setPadding(0, 0, 0, 0);
            }
        } else {
            // The hosting activity must be a BaseActivity, or this cast fails.
            int statusBarHeight = ((BaseActivity)getActivity()).getStatusBarHeight();
            // When no height is known, the view is returned without padding; the back-stack
            // listener is registered all the same.
            if (statusBarHeight <= 0) {
                getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
                return attachToSwipeBack(view);
            }
            View topLayout = view.findViewById(R.id.ll_top);
            if(topLayout!=null){
                topLayout.setPadding(0, statusBarHeight, 0, 0);
            }
        }
        // Registered once per view creation and removed in onDestroyView, so each view lifetime
        // holds one registration.
        getActivity().getSupportFragmentManager().addOnBackStackChangedListener(this);
        return attachToSwipeBack(view);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        com.d.b.b_2.a(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        com.d.b.b_2.b(getClass().getName());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!viewInjected) {
            //注入View事件
            x.view().inject(BaseFragment.this, getView());
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, final int nextAnim) {
        LogUtil.d(String.format("transit: %s enter: %s nextAnim: %s", transit, enter, nextAnim));

        Animation animation = null;
        // Only entering transitions with an animation resource get the listener. Exits and a
        // nextAnim of 0 use super's animation, so the hooks never fire for them.
        if (enter && nextAnim != 0) {
            try {
                animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        BaseFragment.this.onTransitionStart();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        BaseFragment.this.onTransitionEnd();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        BaseFragment.this.onTransitionRepeat();
                    }
                });
            }
        } else {
            animation = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return animation;
    }

    @Override
    public void onBackStackChanged() {
        // Any push or pop clears currentChild, so a page can be added again after it has been
        // popped.
        currentChild = null;
    }

    /**
     * Empty by default; called when the wrapped entering animation starts, with onTransitionEnd
     * and onTransitionRepeat following from the same listener.
     */
    protected void onTransitionStart() {

    }

    protected void onTransitionEnd() {

    }

    protected void onTransitionRepeat() {

    }

    //添加一个子Fragment
    protected int addFragment(BaseFragment fragment, String tag) {
        // Returns -1 without doing anything when the page is null or already added, when the
        // activity is gone or finishing, or when the page is the current child.
        if (fragment == null || fragment.isAdded()
                || getActivity() == null
                || getActivity().isFinishing()
                || fragment.equals(currentChild)
                || fragment.isAdded())
            return -1;

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The four animations are enter, exit, pop enter and pop exit; addToBackStack lets back or
        // popBackStack undo the add.
        transaction.setCustomAnimations(R.anim.trans_in, R.anim.trans_out, R.anim.pop_in, R.anim.pop_out);
        transaction.addToBackStack(null);
        if (TextUtils.isEmpty(tag))
            transaction.add(R.id.frame_layout_home, fragment);
        else
            transaction.add(R.id.frame_layout_home, fragment, tag);

        currentChild = fragment;
        // Returns the back-stack id of this entry. commitAllowingStateLoss lets the add go through
        // even after the activity has saved its state, but the add is then left out of that saved
        // state.
        return transaction.commitAllowingStateLoss();
    }


}
