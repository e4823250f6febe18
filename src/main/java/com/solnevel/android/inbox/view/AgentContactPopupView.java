/*
 * Shows an agent's avatar, name, phone and email in a titleless dialog 260 dp wide, built from the
 * arguments that newInstance packs. onCreateView reads those arguments and then binds the views,
 * so the fields are filled before any listener reads them. Tapping an available phone or email
 * opens a call dialog or an email composer. A long press opens a small "copy" popup near the touch
 * point, which puts that value on the clipboard. The touch listeners, long-click listeners and
 * copy popup share touchX and copyText, so the last row pressed decides both where the popup
 * appears and what is copied.
 */
package com.solnevel.android.inbox.view;

import android.app.Activity;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.inbox.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.solnevel.living.base.utils.CommonUtils;

public class AgentContactPopupView extends DialogFragment {
    /**
     * Argument keys are qualified with the full class name so they cannot clash with other keys in
     * the same Bundle.
     */
    private static final String EXTRA_AVATAR = "com.solnevel.android.inbox.view.AgentContactPopupView.EXTRA_AVATAR";
    private static final String EXTRA_NAME = "com.solnevel.android.inbox.view.AgentContactPopupView.EXTRA_NAME";
    private static final String EXTRA_PHONE = "com.solnevel.android.inbox.view.AgentContactPopupView.EXTRA_PHONE";
    private static final String EXTRA_EMAIL = "com.solnevel.android.inbox.view.AgentContactPopupView.EXTRA_EMAIL";
    private static final String EXTRA_REQUEST_CODE = "com.solnevel.android.inbox.view.AgentContactPopupView.EXTRA_REQUEST_CODE";

    private Activity activity;
    private CircleImageView avatarView;
    private TextView phoneText;
    private TextView nameText;
    private String name, phone, email, avatarUrl;
    /**
     * Value the copy popup puts on the clipboard; a long-click listener sets it right after
     * opening the popup, before the user can tap "copy".
     */
    private String copyText;
    private TextView emailText;
    private LinearLayout phoneLayout, emailLayout, topLayout;
    /**
     * Coordinates of the last ACTION_DOWN, relative to the pressed row; touchX becomes the popup's
     * x position.
     */
    private int touchX, touchY;
    /**
     * Passed unchanged to the call dialog when the phone row is tapped.
     */
    private int requestCode;

    /**
     * The framework recreates fragments through this public no-argument constructor, so all state
     * must travel in the arguments Bundle.
     */
    public AgentContactPopupView() {
    }

    /**
     * Any of the strings may be null; bindViews shows a "not available" text for an empty phone or
     * email. Values stored in arguments survive fragment recreation.
     */
    public static AgentContactPopupView newInstance(String avatarUrl, String name, String phone, String email, int requestCode) {
        AgentContactPopupView fragment = new AgentContactPopupView();
        Bundle args = new Bundle();
        args.putString(EXTRA_AVATAR, avatarUrl);
        args.putString(EXTRA_NAME, name);
        args.putString(EXTRA_PHONE, phone);
        args.putString(EXTRA_EMAIL, email);
        args.putInt(EXTRA_REQUEST_CODE, requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window feature must be requested before the dialog's content is set, which is why
        // this runs before the view is returned.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // attachToRoot is false because the DialogFragment adds the returned view to the dialog
        // itself.
        View view = inflater.inflate(R.layout.nib_view_contact_popup, container, /* attachToRoot */ false);

        // Must run before bindViews, which reads name, phone, email, avatarUrl and requestCode.
        loadArguments();
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getDialog().getWindow() != null) {
            // Sizing in onResume runs after the dialog is shown, so the fixed 260 dp width
            // replaces the default window width. The transparent window background lets the
            // layout's own background show through.
            int width = DisplayUtil.dpToPx(getContext(), 260.0F);
            this.getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assigns the same field, so activity is set before onCreateView whichever overload the
        // framework calls.
        this.activity = activity;
    }

    /**
     * Without arguments the fields stay null and requestCode stays 0, so both rows fall through to
     * "not available".
     */
    private void loadArguments() {
        Bundle args = this.getArguments();
        if (args != null) {
            avatarUrl = args.getString(EXTRA_AVATAR);
            phone = args.getString(EXTRA_PHONE);
            email = args.getString(EXTRA_EMAIL);
            name = args.getString(EXTRA_NAME);
            requestCode = args.getInt(EXTRA_REQUEST_CODE);
        }
    }

    private void bindViews(View parent) {
        avatarView = (CircleImageView) parent.findViewById(R.id.popup_avatar);
        nameText = (TextView) parent.findViewById(R.id.popup_name);
        phoneText = (TextView) parent.findViewById(R.id.popup_phone_tv);
        emailText = (TextView) parent.findViewById(R.id.popup_email_tv);
        phoneLayout = (LinearLayout) parent.findViewById(R.id.popup_phone_layout);
        emailLayout = (LinearLayout) parent.findViewById(R.id.popup_email_layout);

        topLayout = (LinearLayout) parent.findViewById(R.id.top_layout);

        nameText.setText(name);
        avatarView.setBorderWidth(DisplayUtil.dpToPx(getContext(), 2.0F));
        avatarView.setBorderColor(ContextCompat.getColor(activity, android.R.color.white));

        // Loads a 108 dp thumbnail cropped to a circle; the empty-avatar drawable shows while
        // loading and on failure.
        ImageRequest.with(activity)
                .url(avatarUrl)
                .sizeDp(108, 108)
                .thumbnail()
                .placeholder(R.drawable.nr_bg_empty_avatar)
                .error(R.drawable.nr_bg_empty_avatar)
                .transform(new Transformation[]{new CircleTransformation()})
                .into(avatarView);

        // A null or empty phone takes the else branch, so the row gets no touch, long-click or
        // click handling.
        if (! TextUtils.isEmpty(phone)) {

            phoneText.setText(phone);
            phoneText.setTextColor(getResources().getColor(R.color.nr_blue_primary));

            // Returns false so the event still reaches the click and long-click listeners; it only
            // records where the finger landed.
            phoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                    }
                    return false;
                }
            });

            phoneLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // The popup's y is the row's top offset below topLayout, minus 20 dp. For
                    // example, if topLayout ends at 300 px and the row's top is 40 px, then at
                    // density 3 (20 dp = 60 px) y is 280.
                    showCopyPopup(phoneLayout, phoneText, touchX, topLayout.getBottom() + phoneLayout.getTop() - DisplayUtil.dpToPx(activity, 20.0F));
                    copyText = phone;

                    // Returning true consumes the long press, so the click listener does not also
                    // fire on release.
                    return true;
                }
            });

            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("jdoe", "onClick: call phone " + phone);
                    CommonUtils.showCallDialog(activity, null, null, phone, requestCode, null);
                }
            });
        } else {
            phoneText.setText(getString(R.string.nib_popup_not_available));
            phoneText.setTextColor(getResources().getColor(R.color.nr_text_secondary));
            // Disabling the row and clearing its click listener leaves the grey "not available"
            // text inert.
            phoneLayout.setEnabled(false);
            phoneLayout.setOnClickListener(null);
        }

        if (! TextUtils.isEmpty(email)) {
            emailText.setText(email);
            emailText.setTextColor(getResources().getColor(R.color.nr_blue_primary));

            emailLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                    }
                    return false;
                }
            });

            emailLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    showCopyPopup(emailLayout, emailText, touchX, topLayout.getBottom() + emailLayout.getTop() - DisplayUtil.dpToPx(activity, 20.0F));
                    copyText = email;

                    return true;
                }
            });

            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.composeEmail(getContext(), email);
                }
            });
        } else {
            emailText.setText(getString(R.string.nib_popup_not_available));
            emailText.setTextColor(getResources().getColor(R.color.nr_text_secondary));
            emailLayout.setEnabled(false);
            emailLayout.setOnClickListener(null);
        }
    }

    /**
     * Highlights the pressed text and shows a single "copy" label in a popup at (xPos, yPos).
     * Tapping the label copies copyText. Every dismissal, whether from the tap or from an outside
     * touch, restores the transparent text background.
     */
    private void showCopyPopup(final LinearLayout linearLayout, final TextView textView, int xPos, int yPos) {

        // here set background when you long click
        textView.setBackgroundColor(ContextCompat.getColor(activity, R.color.nr_gray_background));

        TextView copy = new TextView(activity);
        copy.setText(getString(R.string.nib_label_copy));
        copy.setBackgroundColor(ContextCompat.getColor(activity, R.color.nr_gray_background));
        copy.setTextColor(ContextCompat.getColor(activity, R.color.nr_text_primary));
        copy.setPadding(DisplayUtil.dpToPx(activity, 12.0F), DisplayUtil.dpToPx(activity, 8.0F), DisplayUtil.dpToPx(activity, 12.0F), DisplayUtil.dpToPx(activity, 8.0F));
        // The popup is focusable, so it receives touches and the back key while shown.
        final PopupWindow popupWindow = new PopupWindow(copy, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background drawable is what lets setOutsideTouchable dismiss the popup on
        // touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);

        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // copyText serves as both the clip label and its content.
                    ClipData clip = ClipData.newPlainText(copyText, copyText);
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(activity, R.string.nib_label_copied, Toast.LENGTH_SHORT).show();
                }
                // Dismisses even when no clipboard service is returned, so the onDismiss reset
                // always follows a tap.
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                textView.setBackgroundColor(Color.TRANSPARENT);
            }
        });

        popupWindow.showAtLocation(linearLayout, Gravity.NO_GRAVITY, xPos, yPos);
    }
}
