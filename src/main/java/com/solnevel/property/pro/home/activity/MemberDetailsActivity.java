/*
 * Shows the signed-in member's plan card, name and use of listings and reposts, read once in
 * onCreate from MemberInfoManager and UserProfileManager. bindMemberInfo turns the nullable counts
 * into plain ints, with -1 for unlimited, picks the card text by membership type, then hands the
 * counts to two progress binders. Each progress bar sizes its used part in a Runnable posted to
 * its track view, which runs after that view is laid out and its width is known. Two buttons open
 * the transaction record screen and the member type chooser.
 */
package com.solnevel.property.pro.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.util.TypefaceProvider;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.session.UserProfileManager;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.profile.model.MemberInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MemberDetailsActivity extends BaseActivity implements View.OnClickListener {

	FrameLayout cardFrame;
	TextView cardNameText;
	TextView expireDateText;
	View verticalDivider;
	TextView userNameText;
	TextView listingsCountText;
	View listingsProgress;
	View listingsUsedProgress;
	TextView repostCountText;
	View repostProgress;
	View repostUsedProgress;

	/**
	 * Membership code, -1 when absent; read again in onClick to preselect the renew choice.
	 */
	private int memberType;

	public static void start(Context context) {
		context.startActivity(new Intent(context, MemberDetailsActivity.class));
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_details);
		AnalyticsTracker.trackScreen("AgentAppMyMember");
		cardFrame = (FrameLayout) findViewById(R.id.fl_head);
		cardNameText = (TextView) findViewById(R.id.tv_card_name);
		expireDateText = (TextView) findViewById(R.id.tv_data_expire);
		verticalDivider = findViewById(R.id.v_divider_vertical);
		userNameText = (TextView) findViewById(R.id.tv_user_name);
		listingsCountText = (TextView) findViewById(R.id.tv_number_of_listings);
		listingsProgress = findViewById(R.id.v_progress_listings);
		listingsUsedProgress = findViewById(R.id.v_used_progress_listings);
		repostCountText = (TextView) findViewById(R.id.tv_number_of_repost);
		repostProgress = findViewById(R.id.v_progress_repost);
		repostUsedProgress = findViewById(R.id.v_used_progress_repost);

		findViewById(R.id.btn_buy_record).setOnClickListener(this);
		findViewById(R.id.btn_renew).setOnClickListener(this);

		bindMemberInfo();
	}

	private void bindMemberInfo() {
		MemberInfo info = MemberInfoManager.getInstance().getMemberInfo();
		User user = UserProfileManager.getInstance().getProfile();
		// Without either object the screen is left as the layout defines it.
		if(info == null || user == null) {
			return;
		}
		// -1 means unlimited
		int repostTotal = -1;
		int repostUsed = 0;
		memberType = info.getMembership() == null ? -1 : info.getMembership();
		// A total of 0 or null becomes -1, so a total of 0 never reaches the divisions in the
		// progress binders.
		if(info.getRepostsTotalCount() != null && info.getRepostsTotalCount() != 0) {
			repostTotal = info.getRepostsTotalCount();
		}
		if(info.getRepostsUsedCount() != null) {
			repostUsed = info.getRepostsUsedCount();
		}
		int listingsTotal = -1;
		int listingsUsed = 0;
		if(info.getListingsTotalCount() != null && info.getListingsTotalCount() != 0) {
			listingsTotal = info.getListingsTotalCount();
		}
		if(info.getListingsUsedCount() != null) {
			listingsUsed = info.getListingsUsedCount();
		}

		// member types: 1 member, 2 premium, 5 exclusive, 3 advance
		if(memberType == 1) {
			// Resizing waits for the frame's layout pass; the isFinishing check skips it when the
			// screen is already closing.
			cardFrame.post(new Runnable() {
				@Override public void run() {
					if(isFinishing()) {
						return;
					}
					LinearLayout.LayoutParams params =
						(LinearLayout.LayoutParams) cardFrame.getLayoutParams();
					params.height = DisplayUtil.dpToPx(MemberDetailsActivity.this, 98);
					cardFrame.setLayoutParams(params);
				}
			});
			cardNameText.setText(R.string.label_member);
			expireDateText.setVisibility(View.GONE);
			verticalDivider.setVisibility(View.GONE);
		} else if(memberType == 2) {
			cardNameText.setText(R.string.label_premium);
			// A missing expire time formats time 0, the epoch start, with the device's default
			// locale.
			expireDateText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
				.format(new Date(info.getExpireTime() == null ? 0 : info.getExpireTime())));
		} else if(memberType == 5) {
			cardNameText.setText(R.string.label_exclusive);
			expireDateText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
				.format(new Date(info.getExpireTime() == null ? 0 : info.getExpireTime())));
		} else if(memberType == 3) {
			cardNameText.setText(R.string.label_advance);
			expireDateText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
				.format(new Date(info.getExpireTime() == null ? 0 : info.getExpireTime())));
		}
		final int finalListingsTotal = listingsTotal;
		final int finalListingsUsed = listingsUsed;
		bindListingsProgress(finalListingsTotal, finalListingsUsed);
		final int finalRepostTotal = repostTotal;
		final int finalRepostUsed = repostUsed;
		bindRepostProgress(finalRepostTotal, finalRepostUsed);
		userNameText.setText(user.getName());
	}

	private void bindListingsProgress(final int total, final int used) {
		 // Unlimited shows a bold label and hides both bars; a limited plan shows used of total in
		 // the text.
		 if(total == -1) {
			listingsCountText.setText(R.string.label_unlimited_listings);
			 listingsCountText.setTypeface(TypefaceProvider.getBoldTypeface(this));
			 listingsProgress.setVisibility(View.GONE);
			 listingsUsedProgress.setVisibility(View.GONE);
		} else {
			listingsProgress.post(new Runnable() {
				@Override public void run() {
					// The used width is the track width scaled by used/total in float, so it is
					// not truncated to 0; for example, 3 of 10 on a 500 px track gives 150 px.
					listingsUsedProgress.getLayoutParams().width =
						(int) ((float) used / total * listingsProgress.getWidth());
					listingsCountText.setText(getString(R.string.text_total_number_of_listings, used, total));
				}
			});
		}
	}

	private void bindRepostProgress(final int total, final int used) {
		repostProgress.post(new Runnable() {
			@Override public void run() {
				ViewGroup.LayoutParams params = repostUsedProgress.getLayoutParams();
				// Unlike the listings bar, the repost bar stays visible when unlimited, with an
				// empty used part and 0 shown as the maximum.
				if(total != -1) {
					params.width = (int) ((float) used / total * repostProgress.getWidth());
				} else {
					params.width = 0;
				}
				repostCountText.setText(getString(R.string.text_maximum_number_of_reposts,
					used, total == -1 ? 0 : total));
			}
		});
	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_buy_record:
				AnalyticsTracker.trackClick("AgentAppMyMember-History");
				TransactionRecordActivity.start(this);
				break;
			case R.id.btn_renew:
				// Preselects the member's own tier in the goods codes ChooseMemberTypeActivity reads
				// (member type 3 advance, 2 premium, 5 exclusive: goods 4, 1, 2); other types pass
				// as they are, -1 when unknown.
				ChooseMemberTypeActivity.start(this, memberType == 3 ? 4 : memberType == 2 ? 1 : memberType == 5 ? 2 : memberType);
				break;
		}
	}
}
