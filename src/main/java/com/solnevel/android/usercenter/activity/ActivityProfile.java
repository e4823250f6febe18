/*
 * Shows the signed-in user's profile and saves edits to it. The cached profile from
 * UserProfileManager fills the views at once, and a nationality dictionary is fetched in the
 * background to turn the stored nationality id into a country name. Edits come back from child
 * screens through onActivityResult, or from the profile item views through onUserSelected. Either
 * way they go to patchProfile, or to uploadAvatar for a new photo. After each successful server
 * call, the returned User replaces the local copy, is saved back to UserProfileManager, is
 * redrawn, and is set as this activity's result.
 */
package com.solnevel.android.usercenter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.CircleTransformation;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.usercenter.api.LoginApiRx;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.UserInfo;
import com.solnevel.android.restfulapi.usercenter.model.login.Country;
import com.solnevel.android.restfulapi.usercenter.model.login.CountryDict;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.view.ConfirmItemView;
import com.solnevel.android.usercenter.view.FoundationItemView;
import com.solnevel.android.usercenter.view.profile.BirthdayView;
import com.solnevel.android.usercenter.view.profile.GenderView;
import com.solnevel.android.usercenter.view.profile.IdTypeView;
import com.solnevel.android.usercenter.view.profile.OccupationView;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.model.ChooseSinglePhoto;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.base.view.ChooseSinglePhotoActivity;
import com.solnevel.living.session.UserProfileManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ActivityProfile extends BaseActivity implements ConfirmItemView.OnUserSelectedListener {

    /**
     * View references are bound in onCreate before setupListeners and loadUser run, so those
     * methods can use them without null checks.
     */
    FoundationItemView profilePictureView;

    ImageView avatarView;

    FoundationItemView userNameView;

    GenderView genderView;

    BirthdayView birthdayView;

    FoundationItemView nationalityView;

    IdTypeView idTypeView;

    OccupationView occupationView;

    /**
     * Stays null when UserProfileManager has no cached profile. Every successful patch or avatar
     * upload replaces it with the server's copy.
     */
    private User user;

    /**
     * Maps nationality id to display name. It starts empty and is swapped for the fetched
     * dictionary. It becomes null when the server returns a null or empty dictionary, which is why
     * showNationality checks for null.
     */
    private Map<Integer, String> countryNames = new HashMap<>();


    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityProfile.class);
        context.startActivity(intent);
    }

    /**
     * Does nothing when the context is not an Activity, because only an Activity can receive a
     * result.
     */
    public static void startForResult(Context context, int requestCode) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, ActivityProfile.class);
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nuc_activity_profile);
        profilePictureView = (FoundationItemView) findViewById(R.id.fiv_profile_picture);
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        userNameView = (FoundationItemView) findViewById(R.id.fiv_user_name);
        genderView = (GenderView) findViewById(R.id.fiv_gender);
        birthdayView = (BirthdayView) findViewById(R.id.fiv_birthday);
        nationalityView = (FoundationItemView) findViewById(R.id.fiv_nationality);
        idTypeView = (IdTypeView) findViewById(R.id.fiv_id_type);
        occupationView = (OccupationView) findViewById(R.id.fiv_occupation);
        AnalyticsTracker.trackScreen("Profile");
        // Listeners are attached before loadUser, so a tap can arrive while user is still null.
        // The click handlers therefore fall back to empty strings.
        setupListeners();
        loadUser();
    }

    private void setupListeners() {
        profilePictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("Profile-ProfilePicture");
                // Request code 5 is the one onActivityResult routes to uploadAvatar.
                ChooseSinglePhoto photo = new ChooseSinglePhoto.Builder().setAvatar(true)
                        .setTitle(getString(R.string.nuc_profile_photo_title))
                        .setUrl(user != null ? user.getAvatar() : "").build();
                ChooseSinglePhotoActivity.startForResult(ActivityProfile.this, photo, 5);
            }
        });
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("Profile-Name");
                // Request code 1 sends the edited name back through the "intent_key_user" branch
                // of onActivityResult.
                ActivityProfileUsername.start(ActivityProfile.this, user == null ? "" : user.getName(), 1);
            }
        });
        nationalityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackClick("Profile-Nationality");
                // Passes true for nationality mode and request code 2, which onActivityResult
                // turns into a nationality-only patch.
                ActivityProfileCountrySearch.start(ActivityProfile.this, true, 2);
            }
        });
    }


    private void loadUser() {
        // The cached profile is drawn right away. The nationality name can only appear once
        // loadNationalities has the dictionary.
        user = UserProfileManager.getInstance().getProfile();
        refreshViews();
        loadNationalities();
    }


    private void refreshViews() {
        // The avatar image is loaded only when the user has an avatar URL. With no user, none of
        // the views are touched. Nationality is never set here and needs
        // showNationality.
        if (user != null) {
            if (user.getAvatar() != null) {
                ImageRequest.with(this)
                        .url(user.getAvatar())
                        .thumbnail()
                        .size(240, 240)
                        .transform(new Transformation[]{new PlaceholderTransformation(), new CircleTransformation()})
                        .transition(new DefaultRequestListener())
                        .error(R.drawable.nuc_avatar_default)
                        .placeholder(R.drawable.nuc_avatar_default)
                        .into(avatarView);
            }
            // Null strings become "" so a view never shows stale text. A null ID type falls back
            // to 0. Passing this to each item view makes this activity the listener whose
            // onUserSelected receives that view's edits.
            userNameView.setValue(user.getName() == null ? "" : user.getName());
            genderView.setGender(user.getGender(), this);
            birthdayView.setBirthday(user.getBirthday() == null ? "" : user.getBirthday(), this);
            idTypeView.setIdType(user.getIcType() != null ? user.getIcType() : 0, this);
            occupationView.setOccupation(user.getOccupation(), user.getOccupationName() == null ? "" : user.getOccupationName(), this);
        }
    }

    private void loadNationalities() {
        // The dictionary request runs on the io scheduler, and its result is observed on the main
        // thread. unSubscribeOnDestroy ties the subscription to this activity's lifetime.
        showLoading();
        unSubscribeOnDestroy(
                ApiClient.create(LoginApiRx.class).getNationalityDict()
                        .map(new Func1<List<CountryDict>, Map<Integer, String>>() {
                            @Override
                            public Map<Integer, String> call(List<CountryDict> countryDictList) {
                                return toCountryNames(countryDictList);
                            }

                            public Map<Integer, String> toCountryNames(List<CountryDict> countryDictList){
                                // Flattens all groups into one id-to-name map. If the same id
                                // appears in two groups, the later group's name wins. A null or
                                // empty list yields null instead of an empty map.
                                if (countryDictList != null && countryDictList.size() > 0) {
                                    Map<Integer, String> countryNames = new HashMap<>();
                                    for (CountryDict countryDict : countryDictList) {
                                        for (Country country : countryDict.getCountries()) {
                                            countryNames.put(country.getId(), country.getName());
                                        }
                                    }
                                    return countryNames;
                                }
                                return null;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Map<Integer, String>>() {
                            @Override
                            public void call(Map<Integer, String> countryNames) {
                                onNationalitiesLoaded(countryNames);
                            }

                            public void onNationalitiesLoaded(Map<Integer, String> countryNames){
                                hideLoading();
                                // The whole map is replaced, not merged. It may be null here, and
                                // showNationality then leaves the field untouched.
                                ActivityProfile.this.countryNames = countryNames;
                                showNationality();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onLoadFailed(throwable);
                            }

                            // On failure the loading indicator is cleared, and the nationality
                            // field keeps whatever it last showed. Nothing retries automatically.
                            public void onLoadFailed(Throwable throwable){
                                throwable.printStackTrace();
                                hideLoading();
                            }
                        })
        );
    }

    private void showNationality(){
        if (user == null || countryNames == null) {
            return;
        }
        // An id missing from the map gives null, so the field is set to null rather than to a
        // placeholder.
        String countryName = countryNames.get(user.getNationality());
        nationalityView.setValue(countryName);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen, or one that returns no Intent, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return;

        switch (requestCode) {
            case 1:
            case 3:
            case 4:
                // These screens return a partial User holding only the changed fields, and
                // patchProfile sends it as is. A missing extra gives null, which patchProfile
                // ignores.
                patchProfile((User) data.getSerializableExtra("intent_key_user"));
                break;
            case 2:
                Country country = (Country) data.getSerializableExtra("response_intent_key_country");
                if (country != null) {
                    // Only the nationality id is sent, so the server's patch leaves the other
                    // profile fields as they are.
                    patchProfile(User.create().setNationality(country.getId()));
                }
                break;
            case 5:
                uploadAvatar(data.getStringExtra("intent_key_choose_photo_path"));
                break;
        }
    }

    private void uploadAvatar(String path) {
        // Connectivity is checked before the path, so an offline user sees the network dialog even
        // when the chosen path is empty.
        if (!CommonUtils.isNetworkAvailable(this)) {
            DialogHelper.showMessage(this, null, getString(R.string.nuc_msg_network_issue_try_again));
            return;
        }

        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, R.string.nuc_msg_select_wrong_photo, Toast.LENGTH_SHORT).show();
            return;
        }

        showLoading(false, null);

        File file = new File(path);
        unSubscribeOnDestroy(
                ApiClient.create(UserCenterApiRx.class).updateMyAvatar(RequestBody.create(MediaType.parse("image/*"), file))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<User>() {
                            @Override
                            public void call(User user) {
                                onAvatarUploaded(user);
                            }

                            public void onAvatarUploaded(User user){
                                hideLoading(null);
                                // Same success sequence as onProfileSaved. Redraw first, then
                                // showNationality with the cached map, since refreshViews never
                                // sets nationality. returnResult reads this.user, so the
                                // assignment must come first.
                                ActivityProfile.this.user = user;
                                UserProfileManager.getInstance().saveProfile(ActivityProfile.this.user);
                                refreshViews();
                                showNationality();
                                returnResult();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                onUploadFailed(throwable);
                            }

                            public void onUploadFailed(Throwable throwable){
                                hideLoading(null);
                                Toast.makeText(ActivityProfile.this, R.string.nuc_text_photo_upload_failed, Toast.LENGTH_SHORT).show();
                            }
                        })
        );
    }


    @Override
    public void onUserSelected(User user) {
        patchProfile(user);
    }

    private void patchProfile(final User user) {
        // The network check comes before the null check, so a null user while offline still shows
        // the dialog.
        if (!CommonUtils.isNetworkAvailable(this)) {
            DialogHelper.showMessage(this, null, getString(R.string.nuc_msg_network_issue_try_again));
            return;
        }

        // A null user is dropped without any message.
        if (user != null) {
            showLoading(false, null);
            unSubscribeOnDestroy(
                    ApiClient.create(UserCenterApiRx.class).patchMyProfile(user)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<User>() {
                                @Override
                                public void call(User user) {
                                    onProfileSaved(user);
                                }

                                public void onProfileSaved(User user){
                                    hideLoading(null);
                                    // The server's response replaces the whole local profile, not
                                    // just the patched fields.
                                    ActivityProfile.this.user = user;
                                    UserProfileManager.getInstance().saveProfile(ActivityProfile.this.user);
                                    refreshViews();
                                    showNationality();
                                    returnResult();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    onPatchFailed(throwable);
                                }

                                public void onPatchFailed(Throwable throwable){
                                    hideLoading(null);
                                    Toast.makeText(ActivityProfile.this, R.string.nuc_msg_try_again, Toast.LENGTH_SHORT).show();
                                }
                            })
            );
        }
    }

    /**
     * Only avatar URL and name are reported to the caller. setResult does not finish the activity,
     * so each later save overwrites the pending result, and the caller gets the last one when the
     * user leaves. user must be non-null here, which holds because this runs only after a
     * successful server response.
     */
    private void returnResult(){
        Intent intent = new Intent();
        UserInfo userInfo = new UserInfo();
        Image image = new Image();
        image.setUrl(user.getAvatar());
        userInfo.setAvatar(image);
        userInfo.setName(user.getName());
        intent.putExtra("result_intent_key_user_info", userInfo);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // ACTION_MASK strips the pointer-index bits. For example, a second finger going down
        // arrives as 0x105 (ACTION_POINTER_DOWN 5 with index 1 shifted left by 8) and masks to 5.
        // Returning true consumes the event so no child view sees it.
        final int actionCode = action & MotionEvent.ACTION_MASK;
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            // 忽略多指按下事件，只分发单指触摸
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
