/*
 * Shows a user's profile page: the signed-in user's own page when the launch intent carries no id,
 * otherwise another user's. onCreate registers for EventBus events, reads the id, builds the views
 * and list, and fetches one page whose header and first feeds fill the adapter. More feeds are
 * then fetched in pages of 20 as the list asks, with feedOffset counting the items shown so far.
 * The more menu offers block and unblock for other users, or settings for oneself. Results from
 * the login and photo screens update the header in place, and scrolling fades the toolbar title in
 * and collapses the toolbar.
 */
package com.solnevel.android.usercenter.activity;

import android.app.Activity;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.api.ConversationApiRx;
import com.solnevel.android.restfulapi.conversation.model.Block;
import com.solnevel.android.restfulapi.usercenter.api.UserCenterApiRx;
import com.solnevel.android.restfulapi.usercenter.model.GroupPostFeed;
import com.solnevel.android.restfulapi.usercenter.model.UserFeed;
import com.solnevel.android.restfulapi.usercenter.model.UserFeedContent;
import com.solnevel.android.restfulapi.usercenter.model.UserInfo;
import com.solnevel.android.restfulapi.usercenter.model.UserPage;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.uikit.toolbar.Toolbar;
import com.solnevel.android.usercenter.R;
import com.solnevel.android.usercenter.adapter.PersonalHomeAdapter;
import com.solnevel.android.usercenter.login.activity.ActivityLoginStarter;
import com.solnevel.android.usercenter.util.UserCenterUtils;
import com.solnevel.living.account.UserSession;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.session.UserProfileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ActivityPersonalHomePage extends BaseActivity implements View.OnClickListener {

	private static final String INTENT_KEY_USER_ID = "intent_key_user_id";

	private RecyclerView infoList;
	private PersonalHomeAdapter adapter;

	private MultiStateView stateView;
	private Toolbar toolbar;
	private ImageView moreButton;
	private LinearLayout llParent;

	/**
	 * -1 means the signed-in user's own page; bindUserPage replaces it with the id the server
	 * returns, so feed and block calls made after a page has loaded carry a real id.
	 */
	private int userId = -1;
	private UserPage userPage;
	/**
	 * Count of feed items already in the list, sent as the offset of the next page request; every
	 * home page load resets it to 0.
	 */
	private int feedOffset;

	/**
	 * All four are in pixels: the start and end thresholds and fade distance come from dp values,
	 * and scrollOffset is the list's last measured vertical offset.
	 */
	private int scrollStartThreshold;
	private int scrollEndThreshold;
	private int scrollOffset;
	private int titleFadeDistance;


	/**
	 * Sends no id extra, so readUserId leaves userId at -1 and the own page loads.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, ActivityPersonalHomePage.class));
	}

	public static void startForUser(Context context, int userId) {
		Intent intent = new Intent(context, ActivityPersonalHomePage.class);
		intent.putExtra(INTENT_KEY_USER_ID, userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuc_activity_personal_home_page);
		// EventBus throws if the same subscriber is registered twice, so the check keeps a
		// repeated onCreate from failing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		readUserId(getIntent());

		AnalyticsTracker.trackScreen("PersonalPage");

		initViews();
		initList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus stops delivering events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	private void readUserId(Intent intent) {
		if (intent != null) {
			// A missing extra yields -1, which selects the own-page endpoint.
			userId = intent.getIntExtra(INTENT_KEY_USER_ID, -1);
		}
	}

	private void initViews() {
		llParent = (LinearLayout) findViewById(R.id.ll_parent);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		moreButton = (ImageView) findViewById(R.id.iv_menu_more);
		stateView = (MultiStateView) findViewById(R.id.multi_state_view);
		infoList = (RecyclerView) findViewById(R.id.rv_personal_info);

		// The loading view is registered under state 3 and the error view under state 1;
		// loadHomePage switches among these numbers and state 0.
		stateView.setViewForState(new LoadingView(this), 3, true);
		ErrorView errorView = new ErrorView(this);
		errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
			@Override
			public void onLayoutClicked() {
				// Retrying reloads the whole page from offset 0.
				loadHomePage(false);
			}
		});
		stateView.setViewForState(errorView, 1);

		//add click event for more button
		moreButton.setOnClickListener(this);
		// The button stays unclickable until bindUserPage runs, so showMoreMenu never reads
		// userPage while it is still null.
		moreButton.setClickable(false);
	}

	private void initList() {
		// Converted once here and read on every scroll event by scrollListener.
		scrollStartThreshold = DisplayUtil.dpToPx(this, 114f);
		titleFadeDistance = DisplayUtil.dpToPx(this, 24f);
		// The adapter calls back when the list wants more rows; loadFeeds then fetches the next
		// page at feedOffset.
		adapter = new PersonalHomeAdapter(this, new LoadMoreAdapter.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadFeeds();
			}
		});
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration
				.VERTICAL);
		itemDecoration.setDrawable(ContextCompat
				.getDrawable(this, R.drawable.nr_divider_normal));
		infoList.addItemDecoration(itemDecoration);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager
				.VERTICAL, false);
		infoList.setLayoutManager(layoutManager);
		infoList.setAdapter(adapter);
		infoList.addOnScrollListener(scrollListener);
		// Runs only after the adapter is attached, because the response callback fills it.
		loadHomePage(false);
	}

	/**
	 * With showLoading true the activity's loading overlay is shown and hidden; with false the
	 * state view's loading and error states are used. Only false is passed in this class.
	 */
	private void loadHomePage(final boolean showLoading) {
		feedOffset = 0;
		if (showLoading) {
			showLoading(true, null);
		} else {
			stateView.setViewState(3);
		}

		// A known id selects the other-user endpoint, -1 the own-page one; both ask for 20 items
		// from offset 0.
		Subscription subscription = (userId != -1
				? ApiClient.create(UserCenterApiRx.class)
						.getOtherHomePage(userId, feedOffset, 20)
				: ApiClient.create(UserCenterApiRx.class)
						.getMeHomePage(feedOffset, 20))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<UserPage>() {
					@Override
					public void call(UserPage userPage) {
						// RxJava 1 wraps the success action so that an exception thrown from it,
						// here or inside bindUserPage, is delivered to the error action, which
						// shows the error state.
						if (userPage == null || !userPage.hasUser()) {
							throw new RuntimeException("The userPage is invalid !");
						}
						if (showLoading) {
							hideLoading(null);
						} else {
							stateView.setViewState(0);
						}
						bindUserPage(userPage);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
						if (!showLoading) {
							stateView.setViewState(1);
						}
					}
				});
		unSubscribeOnDestroy(subscription);
	}


	private void bindUserPage(UserPage userPage) {
		final UserInfo userInfo = userPage.getUser();
		if (userInfo == null || !userInfo.hasId()) {
			throw new RuntimeException("The userInfo is invalid !");
		}

		// 297dp when the page has posts, otherwise 198dp; the scroll listener collapses the
		// toolbar once the offset passes this value.
		scrollEndThreshold = DisplayUtil.dpToPx(this,
				userPage.getMyPosts() != null && userPage.getMyPosts().size() > 0 ? 297f : 198f);
		this.userPage = userPage;
		this.userId = userInfo.getId();
		toolbar.setTitle(userInfo.getName());
		moreButton.setClickable(true);

		// The page itself is the single header item ahead of the feed rows.
		ArrayList<UserPage> head = new ArrayList<>();
		head.add(userPage);
		List<UserFeed> userFeeds = userPage.getFeeds();
		// With no feeds only the header is shown and load-more is switched off, so loadFeeds is
		// never asked for.
		if (userFeeds == null || userFeeds.size() <= 0) {
			adapter.replaceItems(head, null, true);
			adapter.setLoadMoreEnabled(false);
		} else {
			// The third argument is true when the page came back short; for example 12 feeds pass
			// true and feedOffset becomes 12, while 20 feeds pass false and the next request
			// starts at 20.
			adapter.replaceItems(head, userFeeds, userFeeds.size() < 20);
			feedOffset += userFeeds.size();
		}
	}

	private void loadFeeds() {
		Subscription subscription = ApiClient
				.create(UserCenterApiRx.class)
				.getUserFeeds(userId, feedOffset, 20)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<UserFeed>>() {
					@Override
					public void call(List<UserFeed> userFeedList) {
						// An empty page is reported to the adapter the same way as a network
						// error.
						if (userFeedList != null && userFeedList.size() > 0) {
							adapter.appendItems(userFeedList, userFeedList.size() < 20);
							feedOffset += userFeedList.size();
						} else {
							adapter.setLoadFailed();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
						adapter.setLoadFailed();
					}
				});
		unSubscribeOnDestroy(subscription);
	}


	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.iv_menu_more) {
			showMoreMenu();
		}
	}

	private void showMoreMenu() {
		// Comparing with Boolean.TRUE treats a null value as another user's page.
		if (!Boolean.TRUE.equals(userPage.getUser().getMe())) {//not me
			final boolean isBlocked = userPage.getUser().getInBlockedList();
			String[] menuItems;
			if (isBlocked) {// user was blocked
				menuItems = new String[]{getString(R.string.nuc_text_unblock_user), getString(R.string.nuc_text_back_to_home)};
			} else {
				menuItems = new String[]{getString(R.string.nuc_text_block_user), getString(R.string.nuc_text_back_to_home)};
			}
			UserCenterUtils.showListDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0: {
							// Signed-out users go to login with request code 1002; on an OK result
							// onActivityResult reloads the block status from the server instead of
							// toggling it.
							if (UserSession.getInstance().isLoggedIn()) {
								setBlocked(!isBlocked);
							} else {
								ActivityLoginStarter.startForResult(ActivityPersonalHomePage.this, 1002);
							}
							break;
						}

						// The index follows the order of menuItems, where the block or unblock
						// entry comes first.
						case 1:// back to home
							CommonUtils.openHome(ActivityPersonalHomePage.this);
							break;
					}

				}
			}, menuItems);
		} else {
			UserCenterUtils.showListDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:// privacy setting
							ActivityPrivacySetting.start(ActivityPersonalHomePage.this);
							break;
						case 1:// notification setting
							ActivityNotificationManage.launch(ActivityPersonalHomePage.this);
							break;
						case 2:// back to home
							CommonUtils.openHome(ActivityPersonalHomePage.this);
							break;
					}
				}
			}, getString(R.string.nuc_text_privacy_setting),
					getString(R.string.nuc_text_notification_setting),
					getString(R.string.nuc_text_back_to_home));
		}

	}

	/**
	 * The local flag changes only after the server confirms. On failure only the loading overlay
	 * is hidden, so the header and menu keep the old state.
	 */
	private void setBlocked(final boolean blocked) {
		showLoading(true, null);
		Subscription subscription = (blocked
				? ApiClient.create(ConversationApiRx.class)
						.postBlock(userId)
				: ApiClient.create(ConversationApiRx.class)
						.postUnblock(userId))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Void>() {
					@Override
					public void call(Void aVoid) {
						hideLoading(null);
						userPage.getUser().setInBlockedList(blocked);
						adapter.updateHead(userPage, 100);
						CommonUtils.showSnackbar(ActivityPersonalHomePage.this, llParent,
								blocked ? R.drawable.nr_ic_ban : R.drawable.nb_success_toast,
								blocked ? getString(R.string.nuc_hint_blocked_successfully) : getString(R.string.nuc_hint_unblocked_successfully),
								3);

					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						hideLoading(null);
					}
				});

		unSubscribeOnDestroy(subscription);
	}

	private void uploadAvatar(String path) {
		if (!CommonUtils.isNetworkAvailable(this)) {
			DialogHelper.showMessage(this, null, getString(R.string.nuc_msg_network_issue_try_again));
			return;
		}
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(this, R.string.nuc_msg_select_wrong_photo, Toast.LENGTH_SHORT).show();
			return;
		}

		File avatarFile = new File(path);
		showLoading(false, null);
		Subscription subscription = ApiClient.create(UserCenterApiRx.class)
				.updateMyAvatar(RequestBody.create(MediaType.parse("image/*"), avatarFile))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<User>() {
					@Override
					public void call(User user) {
						hideLoading(null);
						UserProfileManager.getInstance().saveProfile(user);
						// The nickname is null, so updateProfile leaves the name unchanged.
						updateProfile(user.getAvatar(), null);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						hideLoading(null);
						Toast.makeText(ActivityPersonalHomePage.this, R.string.nuc_text_photo_upload_failed, Toast.LENGTH_SHORT).show();
					}
				});
		unSubscribeOnDestroy(subscription);
	}

	/**
	 * Returns early before any page has loaded. Empty values are skipped, and a user with no
	 * avatar gets a new Image so the url has somewhere to go.
	 */
	private void updateProfile(String avatarUrl, String nickName) {
		if (userPage == null || userPage.getUser() == null) {
			return;
		}

		if (!TextUtils.isEmpty(avatarUrl)) {
			Image avatar = userPage.getUser().getAvatar();
			if (avatar == null) {
				avatar = new Image();
			}
			avatar.setUrl(avatarUrl);
			userPage.getUser().setAvatar(avatar);
		}
		if (!TextUtils.isEmpty(nickName)) {
			userPage.getUser().setName(nickName);
		}
		adapter.updateHead(userPage, 100);

	}

	/**
	 * A non-empty block list for this id counts as blocked, an empty or null one as not blocked.
	 */
	private void loadBlockStatus(String userId) {
		Subscription subscription = ApiClient.create(ConversationApiRx.class)
				.getBlockList(userId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<Block>>() {
					@Override
					public void call(List<Block> blocks) {
						if (blocks != null && blocks.size() > 0) {
							userPage.getUser().setInBlockedList(true);
						} else {
							userPage.getUser().setInBlockedList(false);
						}
						adapter.updateHead(userPage, 100);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});

		unSubscribeOnDestroy(subscription);
	}

	/**
	 * Delivered on the main thread; the guards skip events that arrive while finishing or before
	 * initList has created the adapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void deleteGroupPost(GroupPostFeed feed) {
		if (feed == null || isFinishing() || adapter == null) {
			return;
		}
		// The deleted post is wrapped in a UserFeed so it can be passed to the adapter's
		// removeFeed.
		UserFeedContent content = new UserFeedContent(feed);
		UserFeed userFeed = new UserFeed(1,
				"", content, 0L);
		adapter.removeFeed(userFeed);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1002: {
					// The block state is written into userPage, so it must already be loaded.
					if (adapter != null && userPage != null) {
						loadBlockStatus(String.valueOf(userId));
					}
					break;
				}
				case 1000: {
					uploadAvatar(data.getStringExtra("intent_key_choose_photo_path"));
					break;
				}

				case 1001: {
					UserInfo updatedUserInfo = (UserInfo) data
							.getSerializableExtra("result_intent_key_user_info");
					// Updates only when an avatar is present; the name is passed along, and
					// updateProfile skips it if empty.
					if (updatedUserInfo != null && updatedUserInfo.getAvatar() != null) {
						updateProfile(updatedUserInfo.getAvatar().getUrl(), updatedUserInfo.getName());
					}
					break;
				}

			}
		}

	}

	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// The offset is read back from the list on every event rather than summed from dy.
			scrollOffset = infoList.computeVerticalScrollOffset();
			// Example at 2 px per dp: the start is 228px and the fade distance 48px, so an offset
			// of 252 gives alpha 0.5 and 276 gives 1.0.
			float alpha = scrollOffset > scrollStartThreshold ?
					(float) (scrollOffset - scrollStartThreshold) / titleFadeDistance : 0f;
			toolbar.getTitleTextView().setAlpha(alpha);

			if (scrollOffset <= scrollEndThreshold) {
				toolbar.setCollapsed(false);
			} else {
				toolbar.setCollapsed(true);
			}


		}
	};
}
