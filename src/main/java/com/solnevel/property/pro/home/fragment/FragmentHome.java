package com.solnevel.property.pro.home.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.solnevel.imagegallery.util.DisplayUtil;
import com.solnevel.android.uikit.banner.BannerView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.living.base.analytics.AnalyticsTracker;
import com.solnevel.living.base.utils.AppPreferences;
import com.solnevel.living.base.view.ActivityWebView;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.home.activity.BuyMemberActivity;
import com.solnevel.property.pro.home.activity.BuyPostTopActivity;
import com.solnevel.property.pro.home.activity.FeaturedListingHomeActivity;
import com.solnevel.property.pro.home.api.HomeApi;
import com.solnevel.property.pro.home.model.DailyStatistics;
import com.solnevel.property.pro.home.model.FeaturedListing;
import com.solnevel.property.pro.home.model.HomeTopPage;
import com.solnevel.property.pro.home.view.FragmentHomeTabContent;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.AgentGuru;
import com.solnevel.property.pro.main.fragment.BaseFragment;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.GlideOptions;
import com.solnevel.property.pro.main.helper.GuruDialogHelper;
import com.solnevel.living.base.network.ApiClient;

import java.util.List;

import app.log.Logger;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FragmentHome extends BaseFragment
        implements View.OnClickListener, BannerView.OnBannerItemClickListener<ImageView, HomeTopPage> {

    public static final int TAB_RESIDENTIAL = 1;
    public static final int TAB_COMMERCIAL = 2;

    private BannerView bannerView;
    private MultiStateView mMultiStateView;
    private TextView mUnreadMsgTv;
    private LinearLayout mUnreadMsgLayout;
    private LinearLayout mTabResidential;
    private LinearLayout mTabCommercial;
    private TextView mTabResidentialTv;
    private TextView mTabCommercialTv;

    private boolean isResidentialTabShown;
    private boolean isTabStateSet;
    private FragmentHomeTabContent mResidentialContent;
    private FragmentHomeTabContent mCommercialContent;

    // once the unread layout has been clicked, it is no longer shown
    private boolean isUnreadLayoutClicked;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mMultiStateView = (MultiStateView) view.findViewById(R.id.multi_state_view);
        bannerView = (BannerView) view.findViewById(R.id.banner_view);
        mUnreadMsgTv = (TextView) view.findViewById(R.id.tv_unread_msg);
        mUnreadMsgLayout = (LinearLayout) view.findViewById(R.id.ll_unread_msg_layout);
        mTabResidential = (LinearLayout) view.findViewById(R.id.tab_residential);
        mTabCommercial = (LinearLayout) view.findViewById(R.id.tab_commercial);
        mTabResidentialTv = (TextView) view.findViewById(R.id.tab_residential_tv);
        mTabCommercialTv = (TextView) view.findViewById(R.id.tab_commercial_tv);
        mResidentialContent =(FragmentHomeTabContent) view.findViewById(R.id.tab_content_residential);
        mCommercialContent = (FragmentHomeTabContent) view.findViewById(R.id.tab_content_commercial);
        view.findViewById(R.id.rl_membership).setOnClickListener(this);
        view.findViewById(R.id.rl_post_top).setOnClickListener(this);
        view.findViewById(R.id.featured_listing).setOnClickListener(this);
        mUnreadMsgLayout.setOnClickListener(this);
        mTabResidential.setOnClickListener(this);
        mTabCommercial.setOnClickListener(this);

        //analytics
        AnalyticsTracker.trackScreen("AgentAppHome");

        initView();
        initData();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadDailyAnalysisData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isTabStateSet) {
            AppPreferences.put(getContext(), "key_agent_home_tab", isResidentialTabShown ? TAB_RESIDENTIAL : TAB_COMMERCIAL);
        }
    }

    private void initView() {
        LoadingView loadingView = new LoadingView(getContext());
        ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.iv_loading);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadingImage.getLayoutParams();
        lp.topMargin = DisplayUtil.dpToPx(getContext(), 200.0F);
        // state 3: loading
        mMultiStateView.setViewForState(loadingView, 3);

        ErrorView errorView = new ErrorView(getContext());
        errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
            @Override
            public void onLayoutClicked() {
                loadHomeTopPage();
                loadDailyAnalysisData(true);
            }
        });
        // state 1: error
        mMultiStateView.setViewForState(errorView, 1);
    }

    private void initData() {
        loadHomeTopPage();
        loadDailyAnalysisData(true);
        loadGuruInfo();
    }

    private void loadDailyAnalysisData(final boolean showProgress) {

        //show loading until we got the data
        if (showProgress) {
            mMultiStateView.setViewState(3);
        }

        unSubscribeOnDestroy(ApiClient.create(HomeApi.class)
                .getDailyAnalysis(System.currentTimeMillis())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<DailyStatistics>() {
                            @Override
                            public void call(DailyStatistics statistics) {
                                if(showProgress){
                                    mMultiStateView.setViewState(0);
                                }

                                //do init view
                                initTab(statistics, showProgress);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                if(showProgress){
                                    mMultiStateView.setViewState(1);
                                }
                            }
                        }
                ));
    }

    private void loadHomeTopPage() {
        unSubscribeOnDestroy(ApiClient.create(HomeApi.class)
                .getTopPages()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<List<HomeTopPage>>() {
                            @Override
                            public void call(List<HomeTopPage> list) {
                                setBannerViewData(list);
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                ));
    }

    // skipped once the guru dialog has already been shown
    private void loadGuruInfo() {
        if(GuruDialogHelper.hasShownGuruDialog(getContext())){
            return;
        }

        unSubscribeOnDestroy(ApiClient.create(ListApi.class)
                .getAgentGuru()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AgentGuru>() {
                    @Override
                    public void call(AgentGuru guru) {
                        if (guru == null) {
                            return;
                        }

                        //show the dialog only when the api explicitly returns authorized as false
                        if (guru.getAuthorized() != null && !guru.getAuthorized()) {
                            GuruDialogHelper.markGuruDialogShown(getContext());
                            GuruDialogHelper.showGuruDialog(getContext(), guru, new GuruDialogHelper.AgreementCallback() {
                                @Override
                                public void onAgree() {
                                    GuruDialogHelper.openSyncListings(getContext());
                                }
                            });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.featured_listing:
                AnalyticsTracker.trackClick("AgentAppHome-FeaturedListing");
                showLoading(false, null);
                unSubscribeOnDestroy(
                        ApiClient.create(HomeApi.class)
                                .getFeaturedListing()
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        new Action1<List<FeaturedListing>>() {
                                            @Override
                                            public void call(List<FeaturedListing> featuredListings) {
                                                hideLoading(null);
                                                if (featuredListings.size() == 0) {
                                                    ActivityWebView.startWithScreenName(getContext(), getString(R.string.url_featured_listing), null, "FeaturedListingAds");
                                                } else {
                                                    FeaturedListingHomeActivity.startWithListings(getContext(), featuredListings);
                                                }
                                            }
                                        },
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                Toast.makeText(getContext(), getString(R.string.msg_network_error), Toast.LENGTH_SHORT).show();
                                                hideLoading(null);
                                                throwable.printStackTrace();
                                                Logger.log(throwable);
                                            }
                                        }
                                )
                );
                break;

            case R.id.ll_unread_msg_layout:
                AnalyticsTracker.trackClick("AgentAppHome-Inbox");
                CommonUtils.openMainTab(getContext(), 3);//and open the inbox tab
                mUnreadMsgLayout.setVisibility(View.GONE);
                isUnreadLayoutClicked = true;
                break;

            case R.id.rl_membership:
                AnalyticsTracker.trackClick("AgentAppHome-BecomeMember");
                BuyMemberActivity.start(getContext());
                break;

            case R.id.rl_post_top:
                AnalyticsTracker.trackClick("AgentAppHome-BuyCredits");
                BuyPostTopActivity.start(getContext());
                break;

            case R.id.tab_commercial:
                AnalyticsTracker.trackClick("AgentAppHome-commercial");
                if (isResidentialTabShown) {
                    setTabState(false);
                }
                break;

            case R.id.tab_residential:
                AnalyticsTracker.trackClick("AgentAppHome-residential");
                if (!isResidentialTabShown) {
                    setTabState(true);
                }
                break;
        }
    }

    public void setBannerViewData(List<HomeTopPage> list) {
        bannerView.setData(list);
        bannerView.setBannerAdapter(new BannerView.BannerAdapter<ImageView, HomeTopPage>() {
            @Override
            public void bindItem(ImageView itemView, HomeTopPage item, int position) {
                itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nr_gray_background));
                Glide.with(getContext())
                        .load(item.getCover().getUrl())
                        .apply(GlideOptions.defaultOptions())
                        .into(itemView);
            }
        });
        bannerView.setOnBannerItemClickListener(this);
    }

    @Override
    public void onBannerItemClick(ImageView itemView, HomeTopPage item, int position) {
        ActivityWebView.start(getContext(), item.getUrl(), null);
    }

    public void setUnreadContactMsg(int count) {
        if(isUnreadLayoutClicked) {
            return;
        }
        if (count > 1) {
            mUnreadMsgLayout.setVisibility(View.VISIBLE);
            mUnreadMsgTv.setText(getString(R.string.label_people_have_contacted_you, count));
        } else if (count == 1) {
            mUnreadMsgLayout.setVisibility(View.VISIBLE);
            mUnreadMsgTv.setText(getString(R.string.label_person_has_contacted_you, count));
        } else {
            mUnreadMsgLayout.setVisibility(View.GONE);
            mUnreadMsgTv.setText(getString(R.string.label_people_have_contacted_you, 0));
        }
    }

    private void initTab(DailyStatistics statistics, boolean showProgress) {
        int apiType = 1;
        mResidentialContent.bindStatistics(statistics, apiType);
        mResidentialContent.setTabContentElementClickListener(new FragmentHomeTabContent.TabContentClickListener() {

            @Override
            public void onRentalClicked() {
                AnalyticsTracker.trackClick("AgentAppHome-residential-rejected-rental");
                CommonUtils.openListings(getContext(), 1, 1);
            }

            @Override
            public void onSaleClicked() {
                AnalyticsTracker.trackClick("AgentAppHome-residential-rejected-sale");
                CommonUtils.openListings(getContext(), 2, 1);
            }

            @Override
            public void onRentalEditClicked() {
                AnalyticsTracker.trackClick("AgentAppHome-EditListing");
                CommonUtils.openListings(getContext(), 1, 4);
            }

            @Override
            public void onSaleEditClicked() {
                AnalyticsTracker.trackClick("AgentAppHome-EditListing");
                CommonUtils.openListings(getContext(), 2, 4);
            }
        });

        apiType = 2;
        mCommercialContent.bindStatistics(statistics, apiType);
        mCommercialContent.setTabContentElementClickListener(new FragmentHomeTabContent.TabContentClickListener() {
            @Override
            public void onRentalClicked() {
                AnalyticsTracker.trackClick("AgentAppHome-commercial-rejected-rental");
                CommonUtils.openListings(getContext(), 3, 1);
            }

            @Override
            public void onSaleClicked() {
                AnalyticsTracker.trackClick("AgentAppHome-commercial-rejected-sale");
                CommonUtils.openListings(getContext(), 4, 1);
            }

            @Override
            public void onRentalEditClicked() {
                AnalyticsTracker.trackClick("AgentAppHome-EditListing");
                CommonUtils.openListings(getContext(), 3, 4);
            }

            @Override
            public void onSaleEditClicked() {
                AnalyticsTracker.trackClick("AgentAppHome-EditListing");
                CommonUtils.openListings(getContext(), 4, 4);
            }
        });

        if(!showProgress){
            return;
        }

        // restore the last shown tab
        int lastType = AppPreferences.getInt(getContext(), "key_agent_home_tab", TAB_RESIDENTIAL);
        isResidentialTabShown = (lastType == TAB_RESIDENTIAL);
        setTabState(isResidentialTabShown);

    }

    private void setTabState(boolean isResidentialTab) {
        isResidentialTabShown = isResidentialTab;
        isTabStateSet = true;
        if (isResidentialTabShown) {
            mResidentialContent.setVisibility(View.VISIBLE);
            mCommercialContent.setVisibility(View.GONE);
            mTabResidential.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_home_tab_left));
            mTabCommercial.setBackground(null);
            mTabResidentialTv.setTextColor(ContextCompat.getColor(getContext(), R.color.nr_text_primary));
            mTabCommercialTv.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        } else {
            mResidentialContent.setVisibility(View.GONE);
            mCommercialContent.setVisibility(View.VISIBLE);
            mTabResidential.setBackground(null);
            mTabCommercial.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_home_tab_right));
            mTabCommercialTv.setTextColor(ContextCompat.getColor(getContext(), R.color.nr_text_primary));
            mTabResidentialTv.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }
    }

}
