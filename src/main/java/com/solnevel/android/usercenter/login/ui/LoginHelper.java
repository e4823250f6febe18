/*
 * Static helpers shared by the login screens: they look up and reveal widgets in a common layout,
 * check typed input and flag errors, choose activity transition animations, and cache the last
 * login account in one private preferences file. Each finder casts a view by id and, except
 * findNextText, makes it visible, so an absent id throws a NullPointerException. Each validator
 * returns false after a warning snackbar, field state 2 and a refocus. The cache is written
 * directly by saveLoginAccount or refreshed from the current profile by saveAccountFromUser, which
 * needs a nonzero contact type saved earlier.
 */
package com.solnevel.android.usercenter.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.model.login.VerifyError;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.login.view.CountryCodeItemView;
import com.solnevel.android.usercenter.login.view.InputEditText;
import com.solnevel.android.usercenter.util.UserCenterUtils;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.session.UserProfileManager;

public class LoginHelper {
	/**
	 * Static, so every caller in the process shares one value; it is 0 until setFlowType runs, and
	 * no value is checked here.
	 */
	private static int flowType;

	/**
	 * ViewSwitcher accepts at most two children, so this must run once on an empty switcher; inm
	 * becomes child 0 and is shown first, out is child 1.
	 */
	public static ViewSwitcher setupViewSwitcher(Activity activity, View inm, View out, int viewId) {
		ViewSwitcher viewSwitcher = (ViewSwitcher) activity.findViewById(viewId);
		viewSwitcher.addView(inm, 0);
		viewSwitcher.addView(out, 1);
		viewSwitcher.setInAnimation(activity, R.anim.nuc_slide_in);
		viewSwitcher.setOutAnimation(activity, R.anim.nuc_slide_out);
		return viewSwitcher;
	}

	public static CountryCodeItemView findCountryItem(View parent) {
		CountryCodeItemView countryCodeItemView = (CountryCodeItemView) parent.findViewById(R.id.login_view_common_country_item);
		countryCodeItemView.setVisibility(View.VISIBLE);
		return countryCodeItemView;
	}

	public static InputEditText findEditTextOne(View parent, int inputType) {
		InputEditText inputEditText = (InputEditText) parent.findViewById(R.id.login_view_common_edittext_one);
		inputEditText.setVisibility(View.VISIBLE);
		inputEditText.setInputType(inputType);
		return inputEditText;
	}

	public static InputEditText findEditTextTwo(View parent, int inputType) {
		InputEditText inputEditText = (InputEditText) parent.findViewById(R.id.login_view_common_edittext_two);
		inputEditText.setVisibility(View.VISIBLE);
		inputEditText.setInputType(inputType);
		return inputEditText;
	}

	public static TextView findAddressText(View parent) {
		TextView tvSelection = (TextView) parent.findViewById(R.id.login_view_common_address);
		tvSelection.setVisibility(View.VISIBLE);
		return tvSelection;
	}

	public static TextView findLeftText(View parent) {
		TextView tvSelection = (TextView) parent.findViewById(R.id.login_view_common_left_text);
		tvSelection.setVisibility(View.VISIBLE);
		return tvSelection;
	}

	public static TextView findRightText(View parent) {
		TextView tvSelection = (TextView) parent.findViewById(R.id.login_view_common_right_text);
		tvSelection.setVisibility(View.VISIBLE);
		return tvSelection;
	}

	/**
	 * Unlike the other finders this leaves visibility unchanged, and it returns null rather than
	 * throwing when the id is absent.
	 */
	public static TextView findNextText(View parent) {
		return (TextView) parent.findViewById(R.id.login_view_common_next);
	}

	public static TextView findOtpRightText(View parent) {
		TextView tvSelection = (TextView) parent.findViewById(R.id.otp_option_right_text);
		tvSelection.setVisibility(View.VISIBLE);
		return tvSelection;
	}

	public static TextView findOtpLeftText(View parent) {
		TextView tvSelection = (TextView) parent.findViewById(R.id.otp_option_left_text);
		tvSelection.setVisibility(View.VISIBLE);
		return tvSelection;
	}

	public static TextView findOtpAddressText(View parent) {
		TextView addressText = (TextView) parent.findViewById(R.id.otp_address);
		addressText.setVisibility(View.VISIBLE);
		return addressText;
	}

	/**
	 * Passes only when UserCenterUtils.isValidPhoneNumber accepts the string; otherwise it warns
	 * with nuc_enter_valid_name and refocuses the field.
	 */
	public static boolean validateName(Context context, InputEditText inputEditText, String phone) {
		boolean validate = false;
		if (!UserCenterUtils.isValidPhoneNumber(phone)) {
			validate = false;
			String msg = context.getResources().getString(R.string.nuc_enter_valid_name);
			showWarning(context, inputEditText, msg);
			inputEditText.focusEditText();
		} else {
			validate = true;
		}
		return validate;
	}

	/**
	 * Only null or empty text fails; a single space passes, since TextUtils.isEmpty does not trim,
	 * and the format is not checked here.
	 */
	public static boolean validateEmail(Context context, InputEditText inputEditText, String email){
		boolean validate = false;
		if (TextUtils.isEmpty(email)) {
			validate = false;
			String msg = context.getResources().getString(R.string.nuc_error_nonnull_email);
			showWarning(context, inputEditText, msg);
			inputEditText.focusEditText();
		} else {
			validate = true;
		}
		return validate;
	}

	/**
	 * The empty check runs first, so an empty password gets the null message rather than the
	 * length one; with checkPasswordLength, "abc12" (5 chars) fails and "abc123" passes.
	 */
	public static boolean validatePassword(Context context, InputEditText inputEditText, String password, boolean checkPasswordLength) {
		boolean validate = false;
		if (TextUtils.isEmpty(password)) {
			validate = false;
			String msg = context.getResources().getString(R.string.nuc_error_password_null);
			showWarning(context, inputEditText, msg);
			inputEditText.focusEditText();
		} else {
			if (checkPasswordLength) {
				if (password.length() < 6) {
					validate = false;
					String msg = context.getResources().getString(R.string.nuc_error_password_length);
					showWarning(context, inputEditText, msg);
					inputEditText.focusEditText();
				} else {
					validate = true;
				}
			} else {
				validate = true;
			}
		}
		return validate;
	}

	/**
	 * Unlike validateName, only emptiness is checked here, so any non-empty text passes.
	 */
	public static boolean validatePhone(Context context, InputEditText inputEditText, String phone) {
		boolean validate = false;
		if (TextUtils.isEmpty(phone)) {
			validate = false;
			String msg = context.getResources().getString(R.string.nuc_error_nonnull_phone);
			showWarning(context, inputEditText, msg);
			inputEditText.focusEditText();
		} else {
			validate = true;
		}
		return validate;
	}

	/**
	 * Every view gets the snackbar with the warning icon and 2, but only an InputEditText is also
	 * put into state 2.
	 */
	public static void showWarning(Context context, View view, String msg) {
		CommonUtils.showSnackbar(context, view, R.drawable.nb_warning_toast, msg, 2);
		if (view instanceof InputEditText) {
			((InputEditText) view).setState(2);
		}
	}

	/**
	 * Same snackbar call as showWarning with the success icon and 1; field state is left
	 * untouched.
	 */
	public static void showSuccess(Context context, View view, String msg) {
		CommonUtils.showSnackbar(context, view, R.drawable.nb_success_toast, msg, 1);
	}

	/**
	 * overridePendingTransition takes the incoming activity's animation first and the outgoing one
	 * second, and it only takes effect when called right after startActivity or finish.
	 */
	public static void applyEnterTransition(Activity activity){
		activity.overridePendingTransition(R.anim.nb_slide_in_from_bottom,
				R.anim.nb_old_activity_scale_in_to_center);
	}

	public static void applyOpenTransition(Activity activity){
		activity.overridePendingTransition(R.anim.nb_new_activity_slide_in,
				R.anim.nb_old_activity_scale_in_to_center);
	}

	public static void applyCloseTransition(Activity activity){
		activity.overridePendingTransition(R.anim.nb_new_activity_scale_out_from_center,
				R.anim.nb_slide_out_to_bottom);
	}

	public static void applyBackTransition(Activity activity){
		activity.overridePendingTransition(R.anim.nb_new_activity_scale_out_from_center,
				R.anim.nb_old_activity_slide_out);
	}

	/**
	 * Only error code -1 produces a toast; any other code is left for the caller to report.
	 */
	public static void showRetryError(Context context, VerifyError verifyError) {
		if (verifyError.getErrorCode() == -1) {
			String msg = context.getResources().getString(R.string.nuc_msg_try_again);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * All four keys share one private preferences file, so clearLoginAccount wipes avatar, address
	 * and contact type together.
	 */
	private static final String PREF_LOGIN_ACCOUNT = "pref_login_account";
	private static final String CACHE_LOGIN_ADDRESS = "cache_login_address";
	private static final String CACHE_LOGIN_AVATAR = "cache_login_avatar";
	private static final String CACHE_LOGIN_CONTACT_TYPE = "cache_login_contact_type";

	/**
	 * apply writes asynchronously; a null avatar or address passed to putString removes that key
	 * instead of storing a value.
	 */
	public static void saveLoginAccount(Context context, int contactType, String address, String avatar) {
		SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(PREF_LOGIN_ACCOUNT, Context.MODE_PRIVATE).edit();
		sharedPreferences.putString(CACHE_LOGIN_AVATAR, avatar);
		sharedPreferences.putString(CACHE_LOGIN_ADDRESS, address);
		sharedPreferences.putInt(CACHE_LOGIN_CONTACT_TYPE, contactType);
		sharedPreferences.apply();
	}

	public static void clearLoginAccount(Context context) {
		// commit writes synchronously on the calling thread, unlike the apply used by both save
		// methods.
		context.getSharedPreferences(PREF_LOGIN_ACCOUNT, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Does nothing without a profile or when the saved contact type is 0; the contact type itself
	 * is never rewritten here, only the avatar and possibly the address.
	 */
	public static void saveAccountFromUser(Context context) {
		User user = UserProfileManager.getInstance().getProfile();
		int contactType = getSavedContactType(context);
		if (user != null && contactType != 0) {
			SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(PREF_LOGIN_ACCOUNT, Context.MODE_PRIVATE).edit();
			sharedPreferences.putString(CACHE_LOGIN_AVATAR, user.getAvatar());
			if (user.getVerifyContacts() != null && user.getVerifyContacts().size() > 0) {
				if (contactType == 1) {
					for (User.VerifyContact contact : user.getVerifyContacts()) {
						// The null check must come before == 1, since unboxing a null contact type
						// would throw.
						if (contact.getContactType() != null && contact.getContactType() == 1) {
							// Phone contacts are cached as "countryCodeId|telCode|countryName|phone"
							String fullPhoneNumber = "" + contact.getCountryCodeId() + "|" + contact.getTelCode() + "|" + contact.getCountryName() + "|" + contact.getPhone();
							// A null field becomes the text "null", e.g. id 7, code 44, no country
							// name and phone 1234 give "7|44|null|1234"; break keeps only the
							// first phone contact.
							sharedPreferences.putString(CACHE_LOGIN_ADDRESS, fullPhoneNumber);
							break;
						}
					}
				} else if (contactType == 2) {
					for (User.VerifyContact contact : user.getVerifyContacts()) {
						if (contact.getContactType() != null && contact.getContactType() == 2) {
							// A null email removes the cached address rather than storing null.
							sharedPreferences.putString(CACHE_LOGIN_ADDRESS, contact.getEmail());
							break;
						}
					}
				}
			}
			// If no contact matched the saved type, the earlier address stays in place and only
			// the avatar changes.
			sharedPreferences.apply();
		}
	}

	/**
	 * Null when nothing is cached; after saveAccountFromUser a phone account holds the
	 * pipe-separated form built there.
	 */
	public static String getSavedAddress(Context context) {
		return context.getSharedPreferences(PREF_LOGIN_ACCOUNT, Context.MODE_PRIVATE).getString(CACHE_LOGIN_ADDRESS, null);
	}

	/**
	 * 0 means no account is cached, including after clearLoginAccount, and makes
	 * saveAccountFromUser skip its refresh.
	 */
	public static int getSavedContactType(Context context) {
		return context.getSharedPreferences(PREF_LOGIN_ACCOUNT, Context.MODE_PRIVATE).getInt(CACHE_LOGIN_CONTACT_TYPE, 0);
	}

	public static String getSavedAvatar(Context context) {
		return context.getSharedPreferences(PREF_LOGIN_ACCOUNT, Context.MODE_PRIVATE).getString(CACHE_LOGIN_AVATAR, null);
	}

	public static void setFlowType(int flowType) {
		LoginHelper.flowType = flowType;
	}

	public static int getFlowType() {
		return flowType;
	}
}
