/*
 * Base item row that opens a confirmation dialog when its click listener fires, with subclasses
 * supplying the title, an optional message, the content view and the confirm action. Each click
 * dismisses any dialog still showing, builds a new one and keeps it in the dialog field, so
 * dismissDialog and detaching from the window can close it.
 */
package com.solnevel.android.usercenter.view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.living.base.R;

public abstract class ConfirmItemView extends FoundationItemView {

    protected OnUserSelectedListener userListener;
    protected AlertDialog dialog;

    public ConfirmItemView(Context context) {
        super(context);
    }

    public ConfirmItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected boolean getCancelable() {
        return true;
    }

    public abstract View createContentView(Context context);

    public abstract String getTitle();

    protected String getMessage() {
        return null;
    }

    public abstract void onConfirm();

    protected void onCancel() {

    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.NBAppCompatAlertDialogStyle);
            builder.setCancelable(getCancelable());
            builder.setTitle(getTitle());
            if (getMessage() != null) {
                builder.setMessage(getMessage());
            }

            View contentView = createContentView(v.getContext());
            int paddingLR = v.getContext().getResources().getDimensionPixelSize(R.dimen.nb_padding_24);
            // The content view gets nb_padding_24 on all four sides.
            builder.setView(contentView, paddingLR, paddingLR, paddingLR, paddingLR);
            builder.setPositiveButton(v.getContext().getString(R.string.nb_label_ok), null);
            builder.setNegativeButton(v.getContext().getString(R.string.nb_label_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onCancel();
                }
            });
            dialog = builder.create();
            // The positive button gets its listener only once the dialog is shown, because the
            // button exists then. Replacing its click listener bypasses the automatic dismiss, so
            // OK only calls onConfirm and the dialog stays open until dismissDialog is called.
            // Cancel still dismisses after calling onCancel.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                        Button yesButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onConfirm();
                            }
                        });
                }
            });
            dialog.show();
        }
    };

    /**
     * The field is cleared only when a showing dialog is dismissed; a dialog that was built but is
     * no longer showing stays referenced until the next click or detach.
     */
    protected void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching closes any open dialog and drops both references so they do not outlive the
        // view.
        dismissDialog();
        dialog = null;
        if (userListener != null) {
            userListener = null;
        }
    }

    public interface OnUserSelectedListener {
        void onUserSelected(User user);
    }
}
