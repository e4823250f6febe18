/*
 * Translucent loading dialog with an animated icon, used by BaseActivity.showLoading and
 * hideLoading. show plays the entry animation and records the time, so that hideLoading can keep
 * the dialog visible for a minimum time; dismiss plays the exit animation and closes the window
 * only when it ends.
 */
package com.solnevel.living.base.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatDialog;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.solnevel.living.base.R;
import com.solnevel.living.base.view.listener.AnimationEndAdapter;

public class LoadingDialog extends AppCompatDialog {
    ImageView loadingIcon;
    ViewGroup contentView;
    private long showTimeMillis;

    public LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        initViews(context);
        // Runs after initViews, so it overrides the setCancelable(true) made there.
        setCancelable(cancelable);
        setOnCancelListener(listener);
    }

    private void initViews(Context context) {
        setContentView(R.layout.nb_layout_loading_dialog);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        contentView = (ViewGroup) findViewById(R.id.rl_content);
        setCancelable(true);
        Drawable drawable = loadingIcon.getDrawable();
        // Only an Animatable drawable, such as a frame animation, is started; any other drawable
        // stays static.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    public void show() {
        super.show();

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.nb_loading_animate_in);
        animation.setInterpolator(new OvershootInterpolator());
        contentView.startAnimation(animation);

        // Set after super.show; before the first show getShowTime returns 0.
        showTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.nb_loading_animate_out);
        animation.setInterpolator(new AnticipateInterpolator());
        animation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // The window closes only here, so isShowing stays true while the exit animation
                // runs.
                LoadingDialog.super.dismiss();
            }
        });
        contentView.startAnimation(animation);
    }

    public long getShowTime() {
        return showTimeMillis;
    }
}
