/*
 * Loading dialog on a translucent layout, either showing a processing title or without a content
 * background. Touches outside it are ignored, but the back key cancels it. Cancelling sets a flag,
 * and when the exit animation of dismiss ends with that flag set, the BaseActivity that owns the
 * dialog is finished. BaseActivity.showTransparentLoading always creates it with the title.
 */
package com.solnevel.living.base.view;

import android.content.Context;
import android.content.ContextWrapper;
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
import android.widget.TextView;

import com.solnevel.living.base.R;
import com.solnevel.living.base.view.listener.AnimationEndAdapter;

public class TransparentLoadingDialog extends AppCompatDialog {
    /**
     * Set only by the cancel listener below; dismiss reads it after the exit animation to decide
     * whether to finish the activity.
     */
    private boolean canceled;

    private ImageView loadingIcon;
    private ViewGroup contentView;
    private TextView titleView;

    public TransparentLoadingDialog(Context context, boolean withTitle) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.nb_layout_loading_dialog_transparent);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        contentView = (ViewGroup) findViewById(R.id.rl_content);
        titleView = (TextView) findViewById(R.id.tv_title);

        if (withTitle) {
            titleView.setText(R.string.nb_label_Processing);
        } else {
            // Without a title, the content background is removed, so only the spinning icon shows.
            contentView.setBackground(null);
        }

        setCancelable(true);
        // Outside taps do nothing, while the back key still cancels, because the dialog is
        // cancelable.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                canceled = true;
            }
        });
        // Only an Animatable drawable is started; any other drawable stays static.
        Drawable drawable = loadingIcon.getDrawable();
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
    }

    @Override
    public void dismiss() {
        // As in the other loading dialogs, the window closes only when this animation ends.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.nb_loading_animate_out);
        animation.setInterpolator(new AnticipateInterpolator());
        animation.setAnimationListener(new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Calls the superclass dismiss directly, so this override is not re-entered.
                TransparentLoadingDialog.super.dismiss();
                if (canceled) {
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
}
