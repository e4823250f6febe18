/*
 * Shows the signed-in agent's profile screen (avatar, name, agency, licence number, membership
 * badge with quota counters, and phone and email rows) and sends taps to the screens that edit
 * them. onCreateView binds the views and then runs initView, which sizes the header and starts a
 * network fetch of member info. It then runs initData, which fills the screen at once from the
 * profile held by UserProfileManager and the member info held by MemberInfoManager. Edits made in
 * launched activities come back through onActivityResult, which re-reads the stored profile and
 * redraws the affected rows. mItemStatus, filled by updatePhoneEmail, decides in onClick whether
 * tapping a contact row links, verifies or changes it.
 */
package com.solnevel.property.pro.profile.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.Pair;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.log.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.solnevel.property.pro.main.helper.GlideOptions;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.solnevel.android.photopicker.PhotoPicker;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.usercenter.login.activity.ActivityChangeName;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.usercenter.login.ui.LoginHelper;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.home.activity.MemberDetailsActivity;
import com.solnevel.property.pro.main.fragment.BaseFragment;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.profile.activity.SettingsActivity;
import com.solnevel.property.pro.profile.api.ProfileApi;
import com.solnevel.property.pro.profile.model.MemberInfo;
import com.solnevel.property.pro.profile.view.SmsServiceSwitchView;
import com.solnevel.property.pro.profile.view.SyncListingDailySwitchView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.functions.Action1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Keys into mItemStatus for the phone and email rows.
     */
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    /**
     * Request codes for ActivityLink and ActivityChangeName, matched in onActivityResult; they
     * must stay distinct from one another and from 233, which that method treats as the photo
     * picker result.
     */
    private static final int REQUEST_CODE_PHONE_LINKED = 201;
    private static final int REQUEST_CODE_PHONE_VERIFIED = 202;
    private static final int REQUEST_CODE_PHONE_CHANGED = 203;
    private static final int REQUEST_CODE_EMAIL_LINKED = 204;
    private static final int REQUEST_CODE_EMAIL_VERIFIED = 205;
    private static final int REQUEST_CODE_EMAIL_CHANGED = 206;
    private static final int REQUEST_CODE_NAME_CHANGE = 207;

    ImageView ivAvatar;
    TextView tvName;
    TextView tvCompany;
    ImageView ivMember;
    TextView tvRepostsNum;
    TextView tvListingNum;
    TextView tvChangeName;
    TextView tvPhone;
    TextView tvEmail;
    SmsServiceSwitchView llSmsSwitch;
    NestedScrollView parent;
    FrameLayout flHead;
    SyncListingDailySwitchView llSyncSwitch;
    TextView tvAgencyNumber;

    /**
     * Snapshot of the stored profile, replaced by updateUserInfo and after every successful edit
     * result; onClick reads its contacts list, and it stays null if no profile is stored.
     */
    private User mMe;
    /**
     * Membership code from the last member info applied; -1 when the response carries no
     * membership, and left unchanged when the member info itself is null.
     */
    private int mMemberType;
    /**
     * Per contact key: first is linked, second is verified. A missing key is handled in onClick
     * the same way as not linked.
     */
    private Map<String, Pair<Boolean,Boolean>> mItemStatus = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        parent = (NestedScrollView) view.findViewById(R.id.parent);
        flHead = (FrameLayout) view.findViewById(R.id.fl_head);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvCompany = (TextView) view.findViewById(R.id.tv_company);
        tvAgencyNumber = (TextView) view.findViewById(R.id.tv_agency_number);
        ivMember = (ImageView) view.findViewById(R.id.iv_member);
        tvRepostsNum = (TextView) view.findViewById(R.id.tv_reposts_num);
        tvListingNum = (TextView) view.findViewById(R.id.tv_listing_num);
        tvChangeName = (TextView) view.findViewById(R.id.tv_change_name);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvEmail = (TextView) view.findViewById(R.id.tv_email);
        llSmsSwitch = (SmsServiceSwitchView) view.findViewById(R.id.ll_sms_switch);
        llSyncSwitch = (SyncListingDailySwitchView) view.findViewById(R.id.ll_sync_switch);
        // Every registered view sends its clicks to onClick, which branches on the view id.
        view.findViewById(R.id.iv_avatar).setOnClickListener(this);
        view.findViewById(R.id.ll_member).setOnClickListener(this);
        view.findViewById(R.id.ll_change_name).setOnClickListener(this);
        view.findViewById(R.id.ll_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_email).setOnClickListener(this);
        view.findViewById(R.id.ll_settings).setOnClickListener(this);
        AnalyticsTracker.trackScreen("AgentAppUC");
        // initView only starts the member request, while initData fills the screen synchronously,
        // so stored membership shows first and the network response redraws it through
        // updateMemberData when it arrives.
        initView();
        initData();
        return view;
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Header height becomes 128 dp plus the status bar height; on a 3x screen with a 72 px
        // status bar that is 384 + 72 = 456 px. Below KitKat the layout's own height is kept.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            int height = DisplayUtil.dpToPx(getContext(), 128.0F);
            int statusBarHeight = CommonUtils.getStatusBarHeight(getContext());
            flHead.getLayoutParams().height = height + statusBarHeight;
        }
        loadMemberInfo();
    }

    private void initData() {
        updateUserInfo();
    }

    /**
     * Called when the fragment is shown or hidden with show/hide, not on first creation; this is
     * why initView also loads member info.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadMemberInfo();
        }
    }

    /**
     * 更新用户信息
     */
    private void updateUserInfo() {
        // With no stored profile the name, agency, avatar and contact rows keep their layout
        // defaults, but member data is still applied below.
        mMe = UserProfileManager.getInstance().getProfile();
        if (mMe != null) {
            tvCompany.setText(mMe.getAgency());
            tvAgencyNumber.setText(mMe.getLicenceNo());
            updateAvatar(mMe.getAvatar());
            updateName();
            updatePhoneEmail();
        }
        MemberInfo memberInfo = MemberInfoManager.getInstance().getMemberInfo();
        updateMemberData(memberInfo);
    }

    /**
     * 更新用户头像
     * @param avatarUrl A url to the user's avatar.
     */
    private void updateAvatar(String avatarUrl) {
        // A null avatar becomes an empty string before the thumbnail URL is built, so the
        // placeholder path is taken instead of passing null on.
        if (avatarUrl == null) {
            avatarUrl = "";
        }
        // Asks for a thumbnail sized to 90 dp in pixels for both width and height on this device.
        String appendAvatarUrl = ImageRequest.smallThumbnailUrl(avatarUrl, DisplayUtil.dpToPx(getContext(), 90.0F), DisplayUtil.dpToPx(getContext(), 90.0F));
        Glide.with(getActivity()).asBitmap()
                .load(appendAvatarUrl)
                .apply(GlideOptions.withPlaceholder(R.drawable.nr_bg_empty_avatar))
                .into(new BitmapImageViewTarget(ivAvatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The bitmap is shown as a circular drawable instead of the plain square
                        // image; the load may finish after the activity is gone or finishing, and
                        // then nothing is drawn.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getContext().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            ivAvatar.setImageDrawable(circularBitmapDrawable);
                        }
                    }
                });
    }

    /**
     * 更新会员信息
     * @param memberInfo user's member info
     */
    private void updateMemberData(MemberInfo memberInfo) {
        if (memberInfo == null) {
            return;
        }
        // Badge mapping: 1 lifetime, 2 premium, 3 advance, 5 exclusive, 6 none. Any other code,
        // including -1, matches no branch and leaves ivMember showing its previous image.
        mMemberType = memberInfo.getMembership() != null ? memberInfo.getMembership() : -1;
        // Both switch views receive the same membership code so they can apply it themselves.
        llSmsSwitch.setMemberType(mMemberType);
        llSyncSwitch.setMemberType(mMemberType);
        if (mMemberType == 3) {
            ivMember.setImageResource(R.drawable.ic_member_advance);
        } else if (mMemberType == 1) {
            ivMember.setImageResource(R.drawable.ic_member_lifetime);
        } else if (mMemberType == 2) {
            ivMember.setImageResource(R.drawable.ic_member_premium);
        } else if (mMemberType == 5) {
            ivMember.setImageResource(R.drawable.ic_member_exclusive);
        } else if (mMemberType == 6){
            ivMember.setImageResource(R.drawable.ic_member_no);
        }

        // -1 means unlimited
        int permitedRepostTimes = memberInfo.getRepostsTotalCount() != null ? memberInfo.getRepostsTotalCount() : -1;
        int permitedUpdateTimes = memberInfo.getListingsTotalCount() != null ? memberInfo.getListingsTotalCount() : -1;
        // Example: used 3 of a total of 10 shows "3/10"; a null used count counts as 0 and shows
        // "0/10"; a null total, or a total the server sends as -1, shows the unlimited label.
        if (permitedRepostTimes != -1) {
            int repostTime = memberInfo.getRepostsUsedCount() != null ? memberInfo.getRepostsUsedCount() : 0;
            tvRepostsNum.setText(repostTime + "/" + permitedRepostTimes);
        } else {
            tvRepostsNum.setText(R.string.label_unlimited);
        }

        // Same rule as reposts, applied to listing updates.
        if (permitedUpdateTimes != -1) {
            int updateTime = memberInfo.getListingsUsedCount() != null ? memberInfo.getListingsUsedCount() : 0;
            tvListingNum.setText(updateTime + "/" + permitedUpdateTimes);
        } else {
            tvListingNum.setText(R.string.label_unlimited);
        }
    }

    private void updateName() {
        if (mMe == null) {
            return;
        }
        // The name is written to both the header and the change-name row so that the two stay in
        // step.
        tvChangeName.setText(mMe.getName());
        tvName.setText(mMe.getName());
    }

    /**
     * Text views are not cleared before the loop, so the empty checks at the end see whatever this
     * loop or an earlier call left in them. A status other than 1 or 2 leaves the row untouched,
     * and a later contact of the same type overwrites an earlier one.
     */
    private void updatePhoneEmail() {
        if (mMe == null) {
            return;
        }
        // With no contacts list this returns before the link fallback, so the rows keep their
        // current text and mItemStatus gains no entries.
        if (mMe.getVerifyContacts() == null) {
            return;
        }
        // contact type: 1 phone, 2 email; status: 1 verified, 2 unverified
        for (User.VerifyContact contact : mMe.getVerifyContacts()) {
            if (contact.getContactType() != null) {
                if (contact.getContactType() == 1) {
                    String value = contact.getPhone() != null ? contact.getPhone() : "";
                    if (contact.getStatus() == 1) {
                        tvPhone.setText(value);
                        tvPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.nr_text_primary));
                        mItemStatus.put(PHONE, new Pair<>(true,true));
                    } else if (contact.getStatus() == 2) {
                        // The unverified label is appended right after the value and the text
                        // turns red; a missing phone shows only the label.
                        value = TextUtils.concat(value, getString(R.string.nuc_settings_unverified)).toString();
                        tvPhone.setText(value);
                        tvPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.nr_red_secondary));
                        mItemStatus.put(PHONE, new Pair<>(true,false));
                    }
                } else if (contact.getContactType() == 2) {
                    String value = contact.getEmail() != null ? contact.getEmail() : "";
                    if (contact.getStatus() == 1) {
                        tvEmail.setText(value);
                        tvEmail.setTextColor(ContextCompat.getColor(getContext(), R.color.nr_text_primary));
                        mItemStatus.put(EMAIL, new Pair<>(true,true));
                    } else if (contact.getStatus() == 2){
                        value = TextUtils.concat(value, getResources().getString(R.string.nuc_settings_unverified)).toString();
                        tvEmail.setText(value);
                        tvEmail.setTextColor(ContextCompat.getColor(getContext(), R.color.nr_red_secondary));
                        mItemStatus.put(EMAIL, new Pair<>(true,false));
                    }
                }
            }
        }
        // No phone was written by the loop: show the link prompt in blue and record the phone as
        // not linked, which makes a tap start linking.
        if (TextUtils.isEmpty(tvPhone.getText().toString())) {
            tvPhone.setText(getResources().getString(R.string.nuc_settings_link));
            tvPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.nr_blue_primary));
            mItemStatus.put(PHONE, new Pair<>(false,false));
        }
        // Same fallback for the email row.
        if (TextUtils.isEmpty(tvEmail.getText().toString())) {
            tvEmail.setText(getResources().getString(R.string.nuc_settings_link));
            tvEmail.setTextColor(ContextCompat.getColor(getContext(), R.color.nr_blue_primary));
            mItemStatus.put(EMAIL, new Pair<>(false,false));
        }
    }

    /**
     * Fetches member info on the IO scheduler and delivers it on the main thread. The response is
     * stored in MemberInfoManager before it is drawn, so later updateUserInfo calls and the
     * isAuthorized check read it. Errors are only printed, and the screen keeps its previous
     * member data.
     */
    private void loadMemberInfo() {
        unSubscribeOnDestroy(
          ApiClient.create(ProfileApi.class).getMemberInfo()
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Action1<MemberInfo>() {
                  @Override
                  public void call(MemberInfo memberInfo) {
                      MemberInfoManager.getInstance().saveMemberInfo(memberInfo);
                      updateMemberData(memberInfo);
                  }
              }, new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                      throwable.printStackTrace();
                  }
              })
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                this.chooseAvatar();
                break;
            case R.id.ll_member:
                // Authorized members open their membership details; others go to the purchase
                // screen.
                boolean isAuthorized = MemberInfoManager.getInstance().isAuthorized();
                if (isAuthorized) {
                    MemberDetailsActivity.start(getContext());
                } else {
                    BuyMemberActivity.start(getContext());
                }
                break;
            case R.id.ll_change_name:
                // Passes the current name, or null when no profile is loaded.
                ActivityChangeName.startForResult(this, mMe != null ? mMe.getName() : null, REQUEST_CODE_NAME_CHANGE);
                break;
            case R.id.ll_phone:
                // No status recorded for the phone, for example because the profile had no
                // contacts list: start linking with a blank contact of type 1.
                if (mItemStatus.get(PHONE) == null) {
                    User.VerifyContact contact = new User.VerifyContact();
                    contact.setContactType(1);
                    ActivityLink.startLinkFromFragment(this, contact, true, REQUEST_CODE_PHONE_LINKED);
                    break;
                }
                boolean isPhoneLinked = mItemStatus.get(PHONE).first;
                boolean isPhoneVerified = mItemStatus.get(PHONE).second;
                // For a linked phone, the profile's type-1 contact is passed on, with the last
                // match winning. If it is verified, the change flow starts with false and the
                // CHANGED code; otherwise the verify flow starts with true and the VERIFIED code.
                if (isPhoneLinked) {
                    User.VerifyContact contact = new User.VerifyContact();
                    for (User.VerifyContact cont : mMe.getVerifyContacts()) {
                        if (cont.getContactType() != null && cont.getContactType() == 1) {
                            contact = cont;
                        }
                    }
                    if (isPhoneVerified) {
                        ActivityLink.startLinkFromFragment(this, contact, false, REQUEST_CODE_PHONE_CHANGED);
                    } else {
                        ActivityLink.startLinkFromFragment(this, contact, true, REQUEST_CODE_PHONE_VERIFIED);
                    }
                } else {
                    User.VerifyContact contact = new User.VerifyContact();
                    contact.setContactType(1);
                    ActivityLink.startLinkFromFragment(this, contact, true, REQUEST_CODE_PHONE_LINKED);
                }
                break;
            case R.id.ll_email:
                // Email follows the same rules as phone, using contact type 2 and the email
                // request codes.
                if (mItemStatus.get(EMAIL) == null) {
                    User.VerifyContact contact = new User.VerifyContact();
                    contact.setContactType(2);
                    ActivityLink.startLinkFromFragment(this, contact, true, REQUEST_CODE_EMAIL_LINKED);
                    break;
                }
                boolean isEmailLinked = mItemStatus.get(EMAIL).first;
                boolean isEmailVerified = mItemStatus.get(EMAIL).second;
                if (isEmailLinked) {
                    User.VerifyContact contact = null;
                    for (User.VerifyContact cont : mMe.getVerifyContacts()) {
                        if (cont.getContactType() != null && cont.getContactType() == 2) {
                            contact = cont;
                        }
                    }
                    if (isEmailVerified) {
                        ActivityLink.startLinkFromFragment(this, contact, false, REQUEST_CODE_EMAIL_CHANGED);
                    } else {
                        ActivityLink.startLinkFromFragment(this, contact, true, REQUEST_CODE_EMAIL_VERIFIED);
                    }
                } else {
                    User.VerifyContact contact = new User.VerifyContact();
                    contact.setContactType(2);
                    ActivityLink.startLinkFromFragment(this, contact, true, REQUEST_CODE_EMAIL_LINKED);
                }
                break;
            case R.id.ll_settings:
                SettingsActivity.start(getContext());
                break;
        }
    }

    /**
     * 选择头像
     */
    private void chooseAvatar() {
        // Storage read and camera are requested together; the callback gets true only when both
        // are granted, and on a denial or an error nothing happens.
        RxPermissions permissionHelper = new RxPermissions(getActivity());
        permissionHelper.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    if (aBoolean) {
                        // Opens the picker for a single photo with a camera entry in three
                        // columns; its result comes back to this fragment's onActivityResult under
                        // code 233.
                        PhotoPicker.getInstance().showCamera(true).setMaxCount(1).setColumnCount(3).start(getContext(), ProfileFragment.this);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
    }

    /**
     * 上传头像
     * @param path avatar's path
     */
    private void uploadAvatar(String path) {
        // The loading indicator shown here is hidden in both the success and the error callback.
        showLoading(false, null);
        File file = new File(path);
        unSubscribeOnDestroy(
            ApiClient.create(UserCenterApiRx.class).updateMyAvatar(RequestBody.create(MediaType.parse("image/*"), file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        hideLoading(null);
                        UserProfileManager.getInstance().saveProfile(user);
                        // Re-reading through updateUserInfo, not just updateAvatar, also
                        // re-applies the stored member info.
                        updateUserInfo();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        hideLoading(null);
                        // On failure the avatar stays as it was, and the user sees a short
                        // upload-failed message.
                        Toast.makeText(getContext(), R.string.msg_photo_upload_failed, Toast.LENGTH_SHORT)
                          .show();
                    }
                })
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The picked image path is read from the "CAMEAR_PATH" extra, a key that must match
            // the one the picker writes exactly; a missing or empty path means no upload.
            case 233:
                // photo picker result
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String path = data.getStringExtra("CAMEAR_PATH");
                        if (!TextUtils.isEmpty(path)) {
                            uploadAvatar(path);
                        }
                    }
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    if (data != null) {
                        Throwable cropError = UCrop.getError(data);
                        Logger.error(ProfileFragment.class.getSimpleName(), "cropError=" + (cropError != null ? cropError.getMessage() : "CropError is null !"));
                        Toast.makeText(getContext(), getString(R.string.ucrop_crop_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // For each contact result code, only RESULT_OK shows a success banner on the scroll
            // view, re-reads the stored profile and redraws the phone and email rows; a cancelled
            // result changes nothing.
            case REQUEST_CODE_PHONE_LINKED:
                if (resultCode == Activity.RESULT_OK) {
                    LoginHelper.showSuccess(getActivity(), parent, getResources().getString(R.string.nuc_success_phone_linked));
                    mMe = UserProfileManager.getInstance().getProfile();
                    updatePhoneEmail();
                }
                break;
            case REQUEST_CODE_PHONE_VERIFIED:
                if (resultCode == Activity.RESULT_OK) {
                    LoginHelper.showSuccess(getActivity(), parent, getResources().getString(R.string.nuc_success_phone_verified));
                    mMe = UserProfileManager.getInstance().getProfile();
                    updatePhoneEmail();
                }
                break;
            case REQUEST_CODE_PHONE_CHANGED:
                if (resultCode == Activity.RESULT_OK) {
                    LoginHelper.showSuccess(getActivity(), parent, getResources().getString(R.string.nuc_success_phone_changed));
                    mMe = UserProfileManager.getInstance().getProfile();
                    updatePhoneEmail();
                }
                break;
            case REQUEST_CODE_EMAIL_LINKED:
                if (resultCode == Activity.RESULT_OK) {
                    LoginHelper.showSuccess(getActivity(), parent, getResources().getString(R.string.nuc_success_email_linked));
                    mMe = UserProfileManager.getInstance().getProfile();
                    updatePhoneEmail();
                }
                break;
            case REQUEST_CODE_EMAIL_VERIFIED:
                if (resultCode == Activity.RESULT_OK) {
                    LoginHelper.showSuccess(getActivity(), parent, getResources().getString(R.string.nuc_success_email_verified));
                    mMe = UserProfileManager.getInstance().getProfile();
                    updatePhoneEmail();
                }
                break;
            case REQUEST_CODE_EMAIL_CHANGED:
                if (resultCode == Activity.RESULT_OK) {
                    LoginHelper.showSuccess(getActivity(), parent, getResources().getString(R.string.nuc_success_email_changed));
                    mMe = UserProfileManager.getInstance().getProfile();
                    updatePhoneEmail();
                }
                break;
            // A changed name redraws only the name fields, because the contact rows are
            // unaffected.
            case REQUEST_CODE_NAME_CHANGE:
                if (resultCode == Activity.RESULT_OK) {
                    LoginHelper.showSuccess(getActivity(), parent, getResources().getString(R.string.nuc_success_nickname_changed));
                    mMe = UserProfileManager.getInstance().getProfile();
                    updateName();
                }
                break;
        }
    }
}
