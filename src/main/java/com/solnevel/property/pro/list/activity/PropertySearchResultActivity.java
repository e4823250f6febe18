/*
 * Shows paged property search results for one of four listing kinds, fetched through ListApi, and
 * lets the user act on them. The caller passes the search text, a type and an in-chat flag through
 * start; the flag picks the adapter and decides whether tapping a row hands the listing back to
 * the caller or opens its detail screen. loadData dispatches on the type to a request builder;
 * RxJava runs the request on the io scheduler and delivers to showResults or showError on the main
 * thread. pageOffset, the count of items received so far, sets the next request's offset and tells
 * those handlers whether they are filling the first page or appending. Outside chat, row actions
 * call the API and then either reset pageOffset and reload, or remove the row.
 */
package com.solnevel.property.pro.list.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.socialsdk.SolnevelOption;
import com.solnevel.android.socialsdk.SolnevelOptions;
import com.solnevel.android.socialsdk.SocialShareLauncher;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.LoadMoreAdapter;
import com.solnevel.android.uikit.searchview.SearchView;
import com.solnevel.android.uikit.statusview.EmptyView;
import com.solnevel.android.uikit.statusview.ErrorView;
import com.solnevel.android.uikit.statusview.LoadingView;
import com.solnevel.android.uikit.statusview.MultiStateView;
import com.solnevel.android.uikit.statusview.OnLayoutClickListener;
import com.solnevel.android.usercenter.login.activity.ActivityLink;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.adapter.PropertyAdapter;
import com.solnevel.property.pro.list.adapter.PropertyListAdapter;
import com.solnevel.property.pro.list.api.ListApi;
import com.solnevel.property.pro.list.model.CommercialProperty;
import com.solnevel.property.pro.list.model.CommercialRental;
import com.solnevel.property.pro.list.model.CommercialSale;
import com.solnevel.property.pro.list.model.Property;
import com.solnevel.property.pro.list.model.Rental;
import com.solnevel.property.pro.list.model.RepostBody;
import com.solnevel.property.pro.list.model.RepostResult;
import com.solnevel.property.pro.list.model.Sale;
import com.solnevel.property.pro.main.activity.BaseActivity;
import com.solnevel.property.pro.main.helper.CommonUtils;
import com.solnevel.property.pro.main.helper.MemberInfoManager;
import com.solnevel.property.pro.post.activity.NewRentalFirstStepActivity;
import com.solnevel.property.pro.post.activity.NewSaleFirstStepActivity;
import com.solnevel.property.pro.post.model.PostPropertyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 搜索结果页面
 */
public class PropertySearchResultActivity extends BaseActivity implements PropertyAdapter.OnItemClickListener, PropertyListAdapter.OnItemActionListener, PropertyListAdapter.OnItemClickListener {

  /**
   * Views are looked up in onCreate, so they are null until then; initViews and setupList depend
   * on them.
   */
  private SearchView searchView;
  private MultiStateView stateView;
  private RecyclerView resultList;
  private TextView backButton;

  /**
   * Only one of the two adapters is created, chosen by inChat; the other stays null. Every adapter
   * call therefore branches on inChat first.
   */
  private PropertyAdapter searchAdapter;
  private PropertyListAdapter listAdapter;

  /**
   * Filled from the launch intent and sent unchanged with every page request. Editing happens on
   * the calling screen, not here.
   */
  private String searchContent;
  /**
   * Listing kind, 1 to 4 as listed in loadData. It picks the request, the casts applied to row
   * objects and the detail or edit screen to open. The default of 0 matches no branch, so no
   * request is made.
   */
  private int searchType;
  /**
   * True when launched from chat: rows are picked and returned to the caller instead of managed in
   * place.
   */
  private boolean inChat;

  /**
   * Number of results received so far. It is used as the server offset and doubles as the
   * first-page flag. Example: after pages of 20 and 7 items it is 27, so a further page would be
   * requested from offset 27.
   */
  private int pageOffset;

  /**
   * Casts the context to Activity so that a result can come back, so it must be called with an
   * Activity. The three extra keys must match those read in readIntent.
   */
  public static void start(Context context, String content, int searchType, boolean inChat, int requestCode) {
    Intent intent = new Intent(context, PropertySearchResultActivity.class);
    intent.putExtra("intent_key_search_content", content);
    intent.putExtra("intent_key_search_type", searchType);
    intent.putExtra("intent_key_is_in_chat", inChat);
    ((Activity) context).startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_property_search_result);

    // Must run before initViews and setupList, because both read searchContent, searchType and
    // inChat.
    readIntent(getIntent());

    searchView = (SearchView) findViewById(R.id.search_view);
    stateView = (MultiStateView) findViewById(R.id.multi_state_view);
    resultList = (RecyclerView) findViewById(R.id.rv_search_result);
    backButton = (TextView) findViewById(R.id.btn_back);

    initViews();
    setupList();

  }

  private void readIntent(Intent intent) {
    if (intent != null) {
      searchType = intent.getIntExtra("intent_key_search_type", 0);
      searchContent = intent.getStringExtra("intent_key_search_content");
      inChat = intent.getBooleanExtra("intent_key_is_in_chat", false);
    }
  }

  /**
   * Registers the loading, error and empty views with the state container. Tapping the error view
   * calls loadData again with the current pageOffset.
   */
  private void initViews() {
    // state views: 3 loading, 1 error, 2 empty
    stateView.setViewForState(new LoadingView(this), 3);
    ErrorView errorView = new ErrorView(this);
    errorView.setOnLayoutClickListener(new OnLayoutClickListener() {
      @Override
      public void onLayoutClicked() {
        loadData();
      }
    });
    stateView.setViewForState(errorView, 1);

    EmptyView emptyView = new EmptyView(this);
    emptyView.setStatusText(R.string.text_no_contents);
    stateView.setViewForState(emptyView, 2);

    // Shows the query that produced these results. The field is not used to start a new search
    // here.
    searchView.getEditText().setText(searchContent);

    // Outside chat, tapping the search text returns RESULT_OK with a boolean extra set to true and
    // closes this screen, so the caller can take over editing the query.
    if (!inChat) {
      searchView.getEditText().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent data = new Intent();
          data.putExtra("result_key_selected_text", true);
          setResult(RESULT_OK, data);
          finish();
        }
      });
    }
    // The back button is only shown in the empty state; showResults hides it once any results
    // arrive.
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }

  /**
   * Builds the adapter for the current mode, gives it a load-more callback that requests the next
   * page, and starts the first load. In chat mode only row clicks are wired; the list mode also
   * wires the per-row actions.
   */
  private void setupList() {
    if (inChat) {
      searchAdapter = new PropertyAdapter(new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
          loadData();
        }
      }, searchType);
      searchAdapter.setListener(this);
    } else {
      listAdapter = new PropertyListAdapter(new LoadMoreAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
          loadData();
        }
      }, searchType);
      listAdapter.setOnItemActionListener(this);
      listAdapter.setOnItemClickListener(this);
    }

    DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.nr_divider_normal));
    resultList.addItemDecoration(itemDecoration);
    resultList.setLayoutManager(new LinearLayoutManager(this));
    // The same RecyclerView serves both modes, and only the adapter created above is attached.
    resultList.setAdapter(inChat ? searchAdapter : listAdapter);

    // pageOffset is still 0 here, so this first call shows the loading view.
    loadData();
  }

  /**
   * Entry point for the first page, reloads, the load-more callback and error retry. The
   * full-screen loading view only appears when pageOffset is 0, so later pages rely on the
   * adapter's own footer.
   */
  private void loadData() {
    if (pageOffset == 0) {
      stateView.setViewState(3);
    }

    // search types: 1 rental, 2 sale, 3 commercial rental, 4 commercial sale
    if (searchType == 1) {
      loadRentals();
    } else if (searchType == 2) {
      loadSales();
    } else if (searchType == 3) {
      loadCommercialRentals();
    } else if (searchType == 4) {
      loadCommercialSales();
    }
  }

  /**
   * Chooses between two ListApi overloads. The in-chat form takes an extra leading argument of 1.
   * Both ask for 20 items from pageOffset, and 20 is also the size showResults uses to detect the
   * last page.
   */
  private Observable<List<Rental>> searchRentalRequest() {
    if (inChat) {
      return ApiClient.create(ListApi.class).searchRentals(1, searchContent, pageOffset, 20);
    } else {
      return ApiClient.create(ListApi.class).searchRentals(searchContent, pageOffset, 20);
    }
  }

  private Observable<List<Sale>> searchSaleRequest() {
    if (inChat) {
      return ApiClient.create(ListApi.class).searchSales(1, searchContent, pageOffset, 20);
    } else {
      return ApiClient.create(ListApi.class).searchSales(searchContent, pageOffset, 20);
    }
  }

  private Observable<List<CommercialRental>> searchCommercialRentalRequest() {
    if (inChat) {
      return ApiClient.create(ListApi.class).searchCommercialRentals(1, searchContent, pageOffset, 20);
    } else {
      return ApiClient.create(ListApi.class).searchCommercialRentals(searchContent, pageOffset, 20);
    }
  }

  private Observable<List<CommercialSale>> searchCommercialSaleRequest() {
    if (inChat) {
      return ApiClient.create(ListApi.class).searchCommercialSales(1, searchContent, pageOffset, 20);
    } else {
      return ApiClient.create(ListApi.class).searchCommercialSales(searchContent, pageOffset, 20);
    }
  }

  /**
   * Each of the four load methods follows the same pattern: build the request, subscribe on io,
   * observe on the main thread, and hand the subscription to unSubscribeOnDestroy. The two actions
   * differ only in the element type.
   */
  private void loadRentals() {
    // Results and errors must reach showResults and showError on the main thread because those
    // methods change views.
    unSubscribeOnDestroy(searchRentalRequest().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<List<Rental>>() {
        @Override
        public void call(List<Rental> rentals) {
          showResults(rentals);
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          showError(throwable);
        }
      }));
  }

  private void loadCommercialRentals() {
    unSubscribeOnDestroy(searchCommercialRentalRequest().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<List<CommercialRental>>() {
        @Override
        public void call(List<CommercialRental> rentals) {
          showResults(rentals);
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          showError(throwable);
        }
      }));
  }

  private void loadSales() {
    unSubscribeOnDestroy(searchSaleRequest().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<List<Sale>>() {
        @Override
        public void call(List<Sale> sales) {
          showResults(sales);
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          showError(throwable);
        }
      }));
  }

  private void loadCommercialSales() {
    unSubscribeOnDestroy(searchCommercialSaleRequest().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<List<CommercialSale>>() {
        @Override
        public void call(List<CommercialSale> sales) {
          showResults(sales);
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          showError(throwable);
        }
      }));
  }

  /**
   * Element types differ by search type, so the list is passed on untyped. A page shorter than 20
   * tells the adapter there is nothing more to load. Example: 20 items leaves load-more on, 7
   * items turns it off.
   */
  private void showResults(List<?> data) {
    // At offset 0 the list is replaced rather than appended, which is what a reset to 0 before
    // loadData relies on to refresh the results.
    if (pageOffset == 0) {
      if (data != null && data.size() > 0) {
        stateView.setViewState(0);
        // Once results exist, the back button is hidden; it is only needed while the empty view is
        // showing.
        backButton.setVisibility(View.GONE);
        if (inChat) {
          searchAdapter.setItems(data, data.size() < 20);
        } else {
          listAdapter.setItems(data, data.size() < 20);
        }
        // The offset only moves when items arrive, so an empty first page leaves it at 0 and a
        // later reload starts from the beginning again.
        pageOffset += data.size();
      } else {
        // A null or empty first page shows the empty view and leaves pageOffset at 0.
        stateView.setViewState(2);
        backButton.setVisibility(View.VISIBLE);
      }
    } else {
      // For later pages, an empty or null result is appended with the end flag set, which stops
      // further load-more calls. The offset stays unchanged.
      if (inChat) {
        if (data != null && data.size() > 0) {
          searchAdapter.appendItems(data, data.size() < 20);
          pageOffset += data.size();
        } else {
          searchAdapter.appendItems(data, true);
        }
      } else {
        if (data != null && data.size() > 0) {
          listAdapter.appendItems(data, data.size() < 20);
          pageOffset += data.size();
        } else {
          listAdapter.appendItems(data, true);
        }
      }
    }
  }

  /**
   * At offset 0 the full error view appears and its click retries the first page. Later pages only
   * mark the adapter's load as failed, so results already shown stay on screen.
   */
  private void showError(Throwable throwable) {
    throwable.printStackTrace();
    if (pageOffset == 0) {
      stateView.setViewState(1);
    } else {
      if (inChat) {
        searchAdapter.setLoadFailed();
      } else {
        listAdapter.setLoadFailed();
      }
    }
  }

  @Override
  public void onMore(Object property) {
    showItemMenu(property);
  }

  @Override
  public void onUnpublish(Object property) {
    confirmUnpublish(property);
  }

  @Override
  public void onPublish(Object property) {
    confirmPublish(property);
  }

  /**
   * Reposting requires an authorised member; everyone else sees the not-member hint and no request
   * is sent. The single id is wrapped in a list because the request body takes a list.
   */
  @Override
  public void onRepost(int propId) {
    if (MemberInfoManager.getInstance().isAuthorized()) {
      List<Integer> ids = new ArrayList<Integer>();
      ids.add(propId);

      repost(ids);
    } else {
      showNotMemberHint();
    }
  }

  @Override
  public void onEdit(int propId) {
    openEdit(propId);
  }

  /**
   * Builds the bottom menu from the row's status. A null status stays -1, so no options are added,
   * but the menu is still launched, empty. Rows are cast to CommercialProperty for types 3 and 4
   * and to Property otherwise.
   */
  private void showItemMenu(final Object property) {
    List<SolnevelOption> options = new ArrayList<SolnevelOption>();

    // -1 matches no case below, so a missing status gives an empty menu.
    int status = -1;
    final int propId;
    if (searchType == 3 || searchType == 4) {
      if (((CommercialProperty)property).getShowStatus() != null) {
        status = ((CommercialProperty)property).getShowStatus();
      }
      propId = ((CommercialProperty)property).getId();
    } else {
      if (((Property)property).getShowStatus() != null) {
        status = ((Property)property).getShowStatus();
      }
      propId = ((Property)property).getId();
    }

    // Status 3 offers delete only; 1 and 4 offer edit and delete; 2 also offers unpublish. Any
    // other value adds nothing.
    switch (status) {
      case 3:
        options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
          @Override
          public void onClick(View view) {
            confirmDelete(property);
          }
        }));
        break;
      case 1:
      case 4:
        options.add(new SolnevelOption(R.drawable.selector_edit, R.string.label_edit, new SolnevelOption.OnOptionClickListener() {
          @Override
          public void onClick(View view) {
            openEdit(propId);
          }
        }));
        options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
          @Override
          public void onClick(View view) {
            confirmDelete(property);
          }
        }));
        break;
      case 2:
        options.add(new SolnevelOption(R.drawable.selector_edit, R.string.label_edit, new SolnevelOption.OnOptionClickListener() {
          @Override
          public void onClick(View view) {
            openEdit(propId);
          }
        }));
        options.add(new SolnevelOption(R.drawable.selector_delete, R.string.label_delete, new SolnevelOption.OnOptionClickListener() {
          @Override
          public void onClick(View view) {
            confirmDelete(property);
          }
        }));
        options.add(new SolnevelOption(R.drawable.selector_un_publish, R.string.label_un_publish, new SolnevelOption.OnOptionClickListener() {
          @Override
          public void onClick(View view) {
            confirmUnpublish(property);
          }
        }));
        break;
      default:
        break;
    }

    // The second argument is passed as null, and the options list alone makes up the menu.
    SolnevelOptions option = new SolnevelOptions(options, null);
    SocialShareLauncher.launch(this, option);
  }

  /**
   * Confirming calls deleteProperty; cancelling does nothing because the negative listener is
   * null. The two publish confirmations below follow the same pattern and call togglePublish with
   * true or false.
   */
  private void confirmDelete(final Object property) {
    DialogHelper.showConfirm(this, false, null, getString(R.string.msg_delete_property), getString(R.string.label_confirm),
      getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          deleteProperty(property);
        }
      }, null);
  }

  private void confirmUnpublish(final Object property) {
    DialogHelper.showConfirm(this, false, null, getString(R.string.msg_un_publish_property), getString(R.string.label_confirm),
      getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          togglePublish(property, false);
        }
      }, null);
  }

  private void confirmPublish(final Object property) {
    DialogHelper.showConfirm(this, false, null, getString(R.string.msg_publish_property), getString(R.string.label_confirm),
      getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          togglePublish(property, true);
        }
      }, null);
  }

  /**
   * Picks the delete endpoint by searchType and casts the row to match, so the row's class must
   * fit the type. A type outside 1 to 4 returns null.
   */
  private Observable<Void> deleteRequest(Object property) {
    if (searchType == 1) {
      return ApiClient.create(ListApi.class).deleteRental(((Property)property).getId());
    } else if (searchType == 2) {
      return ApiClient.create(ListApi.class).deleteSale(((Property)property).getId());
    } else if (searchType == 3) {
      return ApiClient.create(ListApi.class).deleteCommercialRental(((CommercialProperty)property).getId());
    } else if (searchType == 4) {
      return ApiClient.create(ListApi.class).deleteCommercialSale(((CommercialProperty)property).getId());
    } else {
      return null;
    }
  }

  /**
   * Same dispatch as deleteRequest, and isPublish then chooses between the publish and unpublish
   * endpoint. It returns the raw Response so the caller can inspect the status code and error
   * body.
   */
  private Observable<Response<Void>> publishRequest(Object property, boolean isPublish) {
    if (searchType == 1) {
      if (isPublish) {
        return ApiClient.create(ListApi.class).publishRental(((Property)property).getId());
      } else {
        return ApiClient.create(ListApi.class).unpublishRental(((Property)property).getId());
      }
    } else if (searchType == 2) {
      if (isPublish) {
        return ApiClient.create(ListApi.class).publishSale(((Property) property).getId());
      } else {
        return ApiClient.create(ListApi.class).unpublishSale(((Property) property).getId());
      }
    } else if (searchType == 3) {
      if (isPublish) {
        return ApiClient.create(ListApi.class).publishCommercialRental(((CommercialProperty)property).getId());
      } else {
        return ApiClient.create(ListApi.class).unpublishCommercialRental(((CommercialProperty)property).getId());
      }
    } else if (searchType == 4) {
      if (isPublish) {
        return ApiClient.create(ListApi.class).publishCommercialSale(((CommercialProperty) property).getId());
      } else {
        return ApiClient.create(ListApi.class).unpublishCommercialSale(((CommercialProperty) property).getId());
      }
    } else {
      return null;
    }
  }

  /**
   * Only rentals and sales have repost endpoints; for types 3 and 4 this returns null.
   */
  private Observable<Response<Void>> repostRequest(List<Integer> propertyIds) {
    if (searchType == 1) {
      return ApiClient.create(ListApi.class).repostRentals(new RepostBody(propertyIds));
    } else if (searchType == 2) {
      return ApiClient.create(ListApi.class).repostSales(new RepostBody(propertyIds));
    } else {
      return null;
    }
  }

  /**
   * Shows a blocking loading indicator, then either reloads from the first page on success or
   * explains the failure.
   */
  private void togglePublish(final Object property, final boolean isPublish) {
    showLoading(true, null);
    unSubscribeOnDestroy(publishRequest(property, isPublish).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<Response<Void>>() {
        @Override
        public void call(Response<Void> voidResponse) {
          hideLoading(null);
          // Each branch must hide the loading indicator; it is hidden once at the top of this
          // action, and again on the generic-failure path.
          if (voidResponse.isSuccessful()) {
            // Resetting to 0 makes loadData show the loading view and showResults replace the
            // list, so the row's new status is shown.
            pageOffset = 0;
            loadData();

            if (isPublish) {
              CommonUtils.showToast(PropertySearchResultActivity.this, getString(R.string.msg_published));
            } else {
              CommonUtils.showToast(PropertySearchResultActivity.this, getString(R.string.msg_taken_offline));
            }
          } else if (voidResponse.code() == 403) {
            // A 403 carries a JSON error body. If reading or parsing it fails, error stays null
            // and the generic network message is shown.
            PostPropertyError error = null;
            try {
              error = JsonUtils.fromJson(voidResponse.errorBody().string(), PostPropertyError.class);
            } catch (IOException e) {
              e.printStackTrace();
            }
            if (error != null) {
              showPublishError(error);
            } else {
              CommonUtils.showToast(PropertySearchResultActivity.this, getString(R.string.msg_network_error));
            }
          } else {
            hideLoading(null);
            CommonUtils.showToast(PropertySearchResultActivity.this, getString(R.string.msg_network_error));
          }
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          hideLoading(null);
          CommonUtils.showToast(PropertySearchResultActivity.this, getString(R.string.msg_network_error));
        }
      }));
  }

  /**
   * Only reached with a parsed error. A null argument is rejected with an explicit
   * NullPointerException.
   */
  private void showPublishError(PostPropertyError propertyError) {
    if (propertyError == null) {
      throw new NullPointerException("propertyError is not null!");
    }

    // userErrorCode 2 offers phone verification, launching the link screen with contact type 1 and
    // request code 32. Any other code shows the publish-limit message with the service number and
    // a call button.
    if (propertyError.getUserErrorCode() != null && propertyError.getUserErrorCode() == 2) {
      DialogHelper.showConfirm(this, false, null, getString(R.string.msg_is_verify_phone),
        getString(R.string.label_verify_phone), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            User.VerifyContact contact = new User.VerifyContact();
            contact.setContactType(1);
            ActivityLink.startLinkForResult(PropertySearchResultActivity.this, contact, true, 32);
          }
        }, null);
    } else {
      DialogHelper.showConfirm(this, false, null, getString(R.string.msg_member_publish_times_out, getString(R.string.service_tel)),
        getString(R.string.label_call), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            CommonUtils.callPhone(PropertySearchResultActivity.this, getString(R.string.service_tel));
          }
        }, null);
    }
  }

  /**
   * Rentals and sales open their own first post step with the id. Types 3 and 4 only show an
   * informational dialog whose OK action does nothing, so no edit screen opens.
   */
  private void openEdit(int propId) {
    if (searchType == 1) {
      NewRentalFirstStepActivity.startWithId(this, propId);
    } else if (searchType == 2) {
      NewSaleFirstStepActivity.startForSaleId(this, propId);
    } else if (searchType == 3 || searchType == 4) {
      DialogHelper.showNeutralDialog(this, getString(R.string.dialog_title_commercial_can_not_edit),
        getString(R.string.dialog_msg_commercial_can_not_edit), getString(R.string.nb_label_ok), null, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          }
        }, null);
    }
  }

  /**
   * Shared by onRepost and handleRepostResult code 1; the positive button dials the service number
   * held in resources.
   */
  private void showNotMemberHint() {
    DialogHelper.showConfirm(this, false, null, getString(R.string.msg_not_member_hint, getString(R.string.service_tel)),
      getString(R.string.label_call), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          CommonUtils.callPhone(PropertySearchResultActivity.this, getString(R.string.service_tel));
        }
      }, null);
  }

  /**
   * On success, reloads from offset 0 and shows a toast. A 400 body is parsed into RepostResult
   * for handleRepostResult, and parse failure passes null, which that method ignores.
   */
  private void repost(List<Integer> ids) {
    showLoading(true, null);
    unSubscribeOnDestroy(repostRequest(ids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<Response<Void>>() {
        @Override
        public void call(Response<Void> voidResponse) {
          hideLoading(null);
          if (voidResponse.isSuccessful()) {
            pageOffset = 0;
            loadData();
            CommonUtils.showToast(PropertySearchResultActivity.this, getString(R.string.msg_reposted));
          } else {
            RepostResult repostResult = null;
            if (voidResponse.code() == 400) {
              try {
                repostResult = JsonUtils.fromJson(voidResponse.errorBody().string(), RepostResult.class);
              } catch (IOException e) {
                e.printStackTrace();
              }
              handleRepostResult(repostResult);
            } else {
              // Any other non-success code throws inside this action. RxJava's SafeSubscriber
              // routes an exception thrown from onNext to the error action below, which hides the
              // loading indicator and shows the network error.
              throw new RuntimeException("Response code is " + voidResponse.code());
            }
          }
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          throwable.printStackTrace();
          hideLoading(null);
          CommonUtils.showToast(PropertySearchResultActivity.this, getString(R.string.msg_network_error));
        }
      }));
  }

  /**
   * Maps the server's repost code: 1 shows the not-member hint, 2 shows a short toast, 3 offers a
   * call to the service number. A null result, a null code or any other value shows nothing
   * further.
   */
  private void handleRepostResult(RepostResult result) {
    if (result == null || result.getCode() == null) {
      return;
    }
    if (result.getCode() == 1) {
      showNotMemberHint();
    } else if (result.getCode() == 2) {
      CommonUtils.showToast(this, getString(R.string.msg_repost_not_fulfill));
    } else if (result.getCode() == 3) {
      DialogHelper.showConfirm(this, false, null, getString(R.string.msg_repost_times_out, getString(R.string.service_tel)),
        getString(R.string.label_call), getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            CommonUtils.callPhone(PropertySearchResultActivity.this, getString(R.string.service_tel));
          }
        }, null);
    }
  }

  /**
   * On success the row object itself is removed from the list adapter and the list is not
   * reloaded, so pageOffset keeps its value.
   */
  private void deleteProperty(final Object property) {
    showLoading(true, null);
    unSubscribeOnDestroy(deleteRequest(property).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
      .subscribe(new Action1<Void>() {
        @Override
        public void call(Void aVoid) {
          hideLoading(null);
          listAdapter.removeItem(property);
          CommonUtils.showToast(PropertySearchResultActivity.this, getString(R.string.msg_deleted));
        }
      }, new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
          hideLoading(null);
          throwable.printStackTrace();
          CommonUtils.showToast(PropertySearchResultActivity.this, getString(R.string.msg_network_error));
        }
      }));
  }

  /**
   * Chat-mode click: packs the chosen listing into the result intent and closes the screen. The
   * fields start as -1 and empty strings, and keep those values if the row is neither Property nor
   * CommercialProperty.
   */
  @Override
  public void onItemClick(Object property) {
    Intent result = new Intent();
    int id = -1;
    String title = "";
    String cover = "";
    String price = "";

    if (property instanceof Property) {
      Property prop = (Property)property;
      id = prop.getId();
      title = prop.getName();
      // A missing cover yields an empty URL rather than null in the result.
      cover = (prop.getCover() == null) ? "" : prop.getCover().getUrl();
      price = String.valueOf(prop.getPrice());
    } else if (property instanceof CommercialProperty) {
      CommercialProperty prop = (CommercialProperty)property;
      id = prop.getId();
      title = prop.getName();
      cover = (prop.getCover() == null) ? "" : prop.getCover().getUrl();
      price = String.valueOf(prop.getPrice());
    }

    // The numeric type and the scheme path both depend on searchType, and the scheme ends with the
    // listing id. For a type outside 1 to 4 neither extra is set.
    if (searchType == 1) {
      result.putExtra("type", 13);
      result.putExtra("scheme", "realty://property.example/rental/properties/" + id);
    } else if (searchType == 2) {
      result.putExtra("type", 14);
      result.putExtra("scheme", "realty://property.example/sale/properties/" + id);
    } else if (searchType == 3) {
      result.putExtra("type", 16);
      result.putExtra("scheme", "realty://property.example/rental/commercial/properties/" + id);
    } else if (searchType == 4) {
      result.putExtra("type", 17);
      result.putExtra("scheme", "realty://property.example/sale/commercial/properties/" + id);
    }
    // These four extras are set in every case, so the caller always receives title, url, price and
    // relatedId.
    result.putExtra("title", title);
    result.putExtra("url", cover);
    result.putExtra("price", price);
    result.putExtra("relatedId", id);

    setResult(RESULT_OK, result);
    finish();
  }

  /**
   * List-mode click: opens the matching detail screen with request code 33, which onActivityResult
   * checks when the screen returns.
   */
  @Override
  public void onItemClick(int propId) {

    if (searchType == 1) {
      RentalDetailsActivity.startDetailForResult(this, propId, 33);
    } else if (searchType == 2) {
      SaleDetailsActivity.startForResult(this, propId, 33);
    } else if (searchType == 3) {
      CommercialRentalDetailsActivity.startForResult(this, propId, 33);
    } else if (searchType == 4) {
      CommercialSaleDetailsActivity.startForResult(this, propId, 33);
    }
  }

  /**
   * Only results for request code 33 that carry one of the two listed codes and a valid id are
   * handled; any other result is passed to super and otherwise ignored.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A detail screen that deleted (333) or published/unpublished (444) the listing returns its
    // id; that row leaves the results.
    if (requestCode == 33 && (resultCode == 333 || resultCode == 444)) {
      if (data != null) {
        int propId = data.getIntExtra("intent_key_property_id", -1);
        if (propId != -1) {
          // Builds an object of the row's model class holding only the returned id, and passes it
          // to removeItem. Types 1 and 2 use Rental and Sale; types 3 and 4 replace it with a
          // commercial object whose id is set afterwards.
          Object item = searchType == 1 ? new Rental(propId) : new Sale(propId);
          if (searchType > 2) {
            CommercialProperty commercial = searchType == 3 ? new CommercialRental() : new CommercialSale();
            commercial.setId(propId);
            item = commercial;
          }
          listAdapter.removeItem(item);
        }
      }
    }
  }
}
