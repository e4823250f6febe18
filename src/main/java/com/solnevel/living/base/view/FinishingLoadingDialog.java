/*
 * Translucent full-screen loading dialog that animates its content in on show and out on dismiss,
 * closing the window only when the exit animation ends. If finishOnDismiss is true at that moment,
 * it also finishes the BaseActivity that owns the dialog.
 */
package com.solnevel.living.base.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.app.AppCompatDialog;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.solnevel.living.base.R;
import com.solnevel.living.base.view.listener.AnimationEndAdapter;

public class FinishingLoadingDialog extends AppCompatDialog {
    private ViewGroup contentView;
    private boolean finishOnDismiss;

    @Override
    public void show() {
        super.show();

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.nb_loading_animate_in);
        animation.setInterpolator(new OvershootInterpolator());
        contentView.startAnimation(animation);
    }

    @Override
    public void dismiss() {
        // The window stays open, and isShowing stays true, until the exit animation ends.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.nb_loading_animate_out);
        animation.setInterpolator(new AnticipateInterpolator());
        animation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Calls the superclass dismiss directly; calling dismiss here would re-enter this
                // override and restart the animation.
                FinishingLoadingDialog.super.dismiss();
                if (finishOnDismiss) {
                    Context context = getContext();
                    BaseActivity baseActivity = null;
                    if (context instanceof BaseActivity) {
                        baseActivity = (BaseActivity) context;
                    } else if (context instanceof ContextWrapper) {
                        ContextWrapper contextWrapper = (ContextWrapper) context;
                        if (contextWrapper.getBaseContext() instanceof BaseActivity) {
                            baseActivity = ((BaseActivity) ((ContextWrapper) context).getBaseContext());
                        }
                    }
                    if (baseActivity != null) {
                        baseActivity.finish();
                    }
                }
            }
        });
        contentView.startAnimation(animation);
    }

    /**
     * Constructed with the translucent no-title theme and the shared loading layout; rl_content is
     * the view that the animations move.
     */
    protected FinishingLoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.nb_layout_loading_dialog);
        contentView = (ViewGroup) findViewById(R.id.rl_content);
    }
}
