/*
 * Runs the chat screen for one conversation, with the local messages table feeding the list. After
 * the intent is read and the views are built, the conversation is either fetched by attendee id or
 * taken from the intent; bindConversation then shows the newest 20 local rows, stores the first
 * server page and redraws on each table change. A send inserts a row with local_status 1, posts
 * it, and then rewrites that row by _id from the reply or marks it failed. A two-second
 * CountDownTimer polls for newer messages while pollingActive and resumed are both set; each send
 * clears pollingActive and postMessage sets it again.
 */
package com.solnevel.android.inbox.activity;

import android.content.ClipData;
import com.solnevel.imagegallery.util.DisplayUtil;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevel.android.inbox.adapter.MessageAdapter;
import com.solnevel.android.inbox.model.ConversationImage;
import com.solnevel.android.inbox.model.MyConversation;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.model.MyMessageContent;
import com.solnevel.android.inbox.storage.InboxStorage;
import com.solnevel.android.inbox.storage.MessageTable;
import com.solnevel.android.inbox.util.ImageUtils;
import com.solnevel.android.inbox.util.JsonUtils;
import com.solnevel.android.inbox.util.UiUtils;
import com.solnevel.android.photopicker.PhotoPicker;
import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.common.api.CommonApi;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.api.ConversationApiRx;
import com.solnevel.android.restfulapi.conversation.model.Block;
import com.solnevel.android.restfulapi.conversation.model.Conversation;
import com.solnevel.android.restfulapi.conversation.model.Message;
import com.solnevel.android.restfulapi.conversation.model.MessageContent;
import com.solnevel.android.restfulapi.conversation.model.MessageError;
import com.solnevel.android.restfulapi.conversation.model.MessageExt;
import com.solnevel.android.restfulapi.conversation.model.MessagePost;
import com.solnevel.android.restfulapi.conversation.model.RequestConversationByAttendeeId;
import com.solnevel.android.support.report.activity.ReportActivity;
import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.android.uikit.EmojiPanel.EmojiPanelView;
import com.solnevel.android.uikit.EmojiPanel.OnEmojiClickListener;
import com.solnevel.android.uikit.LoadMoreAdapter.OnLoadMoreListener;
import com.solnevel.android.uikit.toolbar.BaseToolbar;
import com.solnevel.living.base.network.ApiClient;
import com.solnevel.living.base.utils.CommonUtils;
import com.solnevel.living.base.view.BaseActivity;
import com.solnevel.living.session.UserProfileManager;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.pushtorefresh.storio.sqlite.Changes;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.pushtorefresh.storio.sqlite.queries.RawQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the click handler for its own buttons, for the adapter's message callbacks and for the
 * emoji panel's click and visibility callbacks, so each of those events comes back to a method
 * below.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, MessageAdapter.MessageListener,
        EmojiPanelView.OnPanelStateChangedListener, OnEmojiClickListener {
    /**
     * Message type used for the related item card that sendMessage posts ahead of the first
     * message; it is -1 when the intent has no such extra.
     */
    public int messageType;
    /**
     * Stays -1 when the extra is absent; any other value makes onCreate fetch the conversation
     * from the server instead of using the one in the intent.
     */
    public int attendeeId;
    /**
     * title, image, price and scheme are read from the intent only to fill the item card built in
     * sendMessage.
     */
    public String title;
    public String image;
    public float price;
    public String scheme;
    /**
     * Greater than 0 means an item card is still to be sent ahead of the first message;
     * sendMessage sets it to -1 once sent.
     */
    public int relatedId;
    /**
     * Null until it is set from the intent or by the attendee lookup; several methods return early
     * while it is null.
     */
    public MyConversation conversation;
    public EditText inputEditText;
    public MessageAdapter adapter;
    public EmojiPanelView emojiPanel;
    public User currentUser;
    /**
     * Shared StorIO database. Local sends, the first server page and poll results are all written
     * to its messages table, and the table observer turns those writes into list updates.
     */
    protected StorIOSQLite storage;
    private BaseToolbar toolbar;
    private TextView unreadBadge;
    /**
     * Read from the intent before initViews runs; initViews uses it to show or hide the toolbar
     * badge.
     */
    private int unreadCount;
    private TextView titleView;
    private ImageView blockIcon;
    private ImageView moreButton;
    private InputMethodManager inputMethodManager;
    private RelativeLayout inputLayout;
    private ImageView keyboardButton;
    private ImageView emojiButton;
    private ImageView cameraButton;
    private ImageView galleryButton;
    private TextView sendButton;
    private RecyclerView recyclerView;
    private MediaPlayer mediaPlayer;
    /**
     * Server offset of the next page; it grows by 20 per loaded page and drops back to 20 when
     * the list is redrawn with the newest rows.
     */
    private int messageOffset;
    /**
     * True between onResume and onStop. pollMessages does nothing while it is false, even though
     * the timer keeps ticking.
     */
    private boolean resumed;
    /**
     * Server timestamp from the X-Message_Timestapm header of the last page reply;
     * loadMoreMessages sends it as since when it is set and not zero.
     */
    private Long latestTimestamp;
    /**
     * Whether the other user is blocked. loadBlockList sets it, and so does a successful block or
     * unblock call; showMoreMenu picks its items from it.
     */
    private boolean blocked;
    /**
     * The poll request in flight, kept so that the next poll can cancel it before starting
     * another.
     */
    private Subscription subscription;
    /**
     * Gates the timer ticks, which do nothing while it is false; sends clear it until postMessage
     * handles their outcome.
     */
    private boolean pollingActive = false;
    /**
     * Since value for polling. It is set from the first page's header and then from the header of
     * each poll reply.
     */
    private Long pollTimestamp;
    /**
     * Absolute path of the file handed to the camera app; it is read back when the result with
     * request code 1047 arrives.
     */
    private String cameraImagePath;

    /**
     * readIntentExtras must run before initViews, because initViews reads unreadCount. An attendee
     * id takes precedence over a conversation passed in the intent; without either, the error
     * dialog closes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nib_activity_chat_new);
        storage = InboxStorage.getInstance(this);
        currentUser = UserProfileManager.getInstance().getProfile();

        readIntentExtras();
        initViews();
        if (attendeeId != -1) {
            loadConversationByAttendee(attendeeId);
            return;
        }
        if (conversation == null) {
            showErrorAndFinish();
            return;
        }

        bindConversation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Polling is switched on at every resume, but the timer itself starts only after the first
        // page request in loadMessagesPage.
        resumed = true;
        startPolling();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clears one of the two polling gates and frees the sound player; playSound builds a new
        // player when one is next needed.
        resumed = false;
        stopPolling();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the timer ends the ticks that onFinish would otherwise keep restarting.
        pollTimer.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // delete extra local messages
        if (conversation != null) {
            // In SQLite, LIMIT 20,-1 skips the first 20 rows and returns the rest. With the same
            // order as the list, this deletes every row of the conversation except the newest 20;
            // for 25 rows, the 5 last in that order are removed.
            storage.delete().byQuery(DeleteQuery.builder().table("messages")
                    .where("_id IN (select _id from messages where conversation_id = " + conversation.getId() + " ORDER BY create_time DESC, server_id DESC, _id DESC LIMIT 20,-1)")
                    .build()).prepare().executeAsBlocking();

            // update sending status to failed
            UpdateQuery query = UpdateQuery.builder()
                    .table("messages")
                    .where("conversation_id=" + conversation.getId() + " AND local_status=1")
                    .build();
            // Rows of this conversation still at local_status 1 get status 2, so a send that had
            // no reply when the screen closed shows the same status as one marked by
            // markMessageFailed.
            try {
                MyMessage failedMessage = new MyMessage();
                failedMessage.setStatus(2);
                storage.lowLevel().update(query, MessageTable.toContentValues(failedMessage));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ActivityChatBase", "Update sending message failed");
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ActivityChatBase", "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

        // Request codes match the launches in this class: 1045 is the photo picker, 1046 the
        // report screen and 1047 the camera. Only RESULT_OK is handled. The 1045 branch, and the
        // 1047 branch with no saved path, return before super is called.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1045) {
                CommonUtils.hideKeyboard(this, inputEditText);
                if (emojiPanel.isPanelVisible()) {
                    emojiPanel.toggleVisibility();
                }
                if (data != null) {
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    uploadImages(selectedPhotos);
                }
                return;
            }
            if (requestCode == 1046) {
                CommonUtils.showSnackbar(this, toolbar, R.drawable.nb_success_toast,
                        getString(R.string.nib_inbox_chat_report_successful), 1);
            } else if (requestCode == 1047) {
                // Both image branches close the keyboard and the emoji panel before uploadImages
                // inserts its placeholder rows.
                CommonUtils.hideKeyboard(this, inputEditText);
                if (emojiPanel.isPanelVisible()) {
                    emojiPanel.toggleVisibility();
                }
                // cameraImagePath is set just before the camera launch; if it is empty, there is
                // no file to upload.
                if (TextUtils.isEmpty(cameraImagePath)) {
                    return;
                }
                ArrayList<String> paths = new ArrayList<>();
                paths.add(cameraImagePath);
                uploadImages(paths);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Relies on unreadCount having been read by readIntentExtras. The block icon starts hidden
     * until loadBlockList answers.
     */
    private void initViews() {
        toolbar = (BaseToolbar) findViewById(R.id.toolbar);
        unreadBadge = (TextView) findViewById(R.id.toolbar_ic_unread);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        blockIcon = (ImageView) findViewById(R.id.toolbar_ic_block);
        moreButton = (ImageView) findViewById(R.id.toolbar_ic_more);
        moreButton.setOnClickListener(this);

        blockIcon.setVisibility(View.GONE);

        // A count of 0 or less hides the badge and resets its text.
        if (unreadCount > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText(String.valueOf(unreadCount));
        } else {
            unreadBadge.setVisibility(View.GONE);
            unreadBadge.setText("0");
        }
    }

    /**
     * Besides reading the extras, this looks up the input bar, the emoji panel and the list and
     * wires their listeners. onCreate must call it before initViews and before anything that
     * touches those views.
     */
    public void readIntentExtras() {
        setupKeyboardListener();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // All extras share one key prefix; a missing conversation extra leaves the field null.
        if (getIntent().getSerializableExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_CONVERSATION") != null) {
            conversation = (MyConversation) getIntent().getSerializableExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_CONVERSATION");
        }

        // Missing int extras default to -1, which the code treats as absent: an attendeeId of -1
        // skips the server lookup, and a relatedId of -1 skips the item card.
        messageType = getIntent().getIntExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_MSG_TYPE", -1);
        attendeeId = getIntent().getIntExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_ATTENDEE_ID", -1);
        title = getIntent().getStringExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_TITLE");
        image = getIntent().getStringExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_IMAGE");
        price = getIntent().getFloatExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_PRICE", 0);
        scheme = getIntent().getStringExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_SCHEME");
        relatedId = getIntent().getIntExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_RELATED_ID", -1);
        unreadCount = getIntent().getIntExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_UNREAD_COUNT", 0);

        // Optional prefilled text for the input box.
        String text = getIntent().getStringExtra("com.solnevel.user.conversation.activity.ActivityChatBase.INTENT_KEY_HINT");

        emojiButton = (ImageView) findViewById(R.id.emoji_btn);
        emojiButton.setOnClickListener(this);
        cameraButton = (ImageView) findViewById(R.id.camera_btn);
        cameraButton.setOnClickListener(this);
        galleryButton = (ImageView) findViewById(R.id.gallery_btn);
        galleryButton.setOnClickListener(this);
        keyboardButton = (ImageView) findViewById(R.id.keyboard_btn);
        keyboardButton.setOnClickListener(this);
        sendButton = (TextView) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);

        inputEditText = (EditText) findViewById(R.id.input_et);
        // The hint text is set before the watcher is attached, so the watcher does not fire for it
        // and the send button colour is set here by hand. The cursor is moved to the end of the
        // text.
        if (!TextUtils.isEmpty(text)) {
            inputEditText.setText(text);
            inputEditText.setSelection(inputEditText.getText().length());
            sendButton.setTextColor(getResources().getColor(R.color.nr_blue_primary));
        }
        // From here on, each edit recolours the send button and resizes the input bar.
        inputEditText.addTextChangedListener(inputWatcher);

        emojiPanel = (EmojiPanelView) findViewById(R.id.emoji_panel);
        emojiPanel.setOnEmojiClickListener(this);
        emojiPanel.setOnEmojiPanelStateChangedListener(this);

        inputLayout = (RelativeLayout) findViewById(R.id.input_layout);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout puts position 0 at the bottom, which matches the newest-first order of
        // the queries. Item 0 is therefore the newest message, and scrollToPosition(0) shows it.
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter calls back here for older pages, which loadMoreMessages fetches from the
        // server.
        adapter = new MessageAdapter(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreMessages();
            }
        }, false);
        recyclerView.setAdapter(adapter);
        // Starting a drag closes the keyboard and the emoji panel.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    CommonUtils.hideKeyboard(ChatActivity.this, inputEditText);
                    if (emojiPanel.isPanelVisible()) {
                        emojiPanel.toggleVisibility();
                    }
                    hidePanels();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Intercept always returns false, so touches still reach the message views. It is used
        // only to close the emoji panel on any touch and, on a press, to decide about the
        // keyboard.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (emojiPanel.isPanelVisible()) {
                    emojiPanel.toggleVisibility();
                }
                hidePanels();
                // Only the initial press decides about the keyboard; move and up events just close
                // the emoji panel.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child == null) {
                        CommonUtils.hideKeyboard(ChatActivity.this, inputEditText);
                        return false;
                    }
                    View normalMessage = child.findViewById(R.id.normal_message);
                    View imageMessage = child.findViewById(R.id.image_message);
                    View cardRootView = child.findViewById(R.id.card_root_view);
                    View chatEmojiView = child.findViewById(R.id.chat_emoji_view);
                    View chatSendFailed = child.findViewById(R.id.chat_send_failed);
                    // A row that holds none of the five message views hides the keyboard on any
                    // press.
                    if (normalMessage == null && imageMessage == null && cardRootView == null && chatEmojiView == null && chatSendFailed == null) {
                        CommonUtils.hideKeyboard(ChatActivity.this, inputEditText);
                        return false;
                    }

                    // hide the keyboard only when the touch is outside every message view
                    if (!UiUtils.isTouchInside(normalMessage, e) &&
                            !UiUtils.isTouchInside(imageMessage, e) &&
                            !UiUtils.isTouchInside(cardRootView, e) &&
                            !UiUtils.isTouchInside(chatEmojiView, e) &&
                            !UiUtils.isTouchInside(chatSendFailed, e)) {
                        CommonUtils.hideKeyboard(ChatActivity.this, inputEditText);
                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        // The activity receives message clicks, long clicks, phone clicks and URL clicks from the
        // adapter.
        adapter.setListener(this);
    }

    /**
     * Keyboard and emoji panel are kept apart: showing the keyboard focuses the input, marks the
     * keyboard button selected and closes the panel.
     */
    @Override
    public void onKeyboardShown(int visibleHeight) {
        super.onKeyboardShown(visibleHeight);

        inputEditText.requestFocus();

        if (keyboardButton != null) {
            keyboardButton.setSelected(true);
        }
        if (emojiPanel.isPanelVisible()) {
            emojiPanel.toggleVisibility();
        }
    }

    /**
     * Clearing the focus and the button's selected state mirrors onKeyboardShown.
     */
    @Override
    public void onKeyboardHidden() {
        super.onKeyboardHidden();
        inputEditText.clearFocus();

        if (keyboardButton != null) {
            keyboardButton.setSelected(false);
        }
    }

    /**
     * Keeps the send button colour and the input bar height in step with the text.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button turns blue for any text, including spaces only; onClick still refuses
            // blank text.
            if (inputEditText.getText().length() > 0) {
                sendButton.setTextColor(ChatActivity.this.getResources().getColor(R.color.nr_blue_primary));
            } else {
                sendButton.setTextColor(ChatActivity.this.getResources().getColor(R.color.nr_text_quaternary));
            }
            // Fresh params replace the ones from the layout file. The BELOW divider rule, the
            // LEFT_OF send button rule and the field margins must therefore be repeated on every
            // change.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.divider);
            RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            editTextParams.addRule(RelativeLayout.LEFT_OF, R.id.send_btn);
            editTextParams.setMargins(DisplayUtil.dpToPx(ChatActivity.this, 12), DisplayUtil.dpToPx(ChatActivity.this, 4), 0, DisplayUtil.dpToPx(ChatActivity.this, 4));

            // Heights step with the line count. One or two lines give a 48 dp bar with a 40 dp
            // field, three lines give 68 and 60, and any other count, including four or more,
            // gives 77 and 69. Each bar is 8 dp taller than its field, matching the 4 dp top and
            // bottom margins.
            if (inputEditText.getLineCount() == 1 || inputEditText.getLineCount() == 2) {
                layoutParams.height = DisplayUtil.dpToPx(ChatActivity.this, 48);
                editTextParams.height = DisplayUtil.dpToPx(ChatActivity.this, 40);
            } else if (inputEditText.getLineCount() == 3) {
                layoutParams.height = DisplayUtil.dpToPx(ChatActivity.this, 68);
                editTextParams.height = DisplayUtil.dpToPx(ChatActivity.this, 60);
            } else {
                layoutParams.height = DisplayUtil.dpToPx(ChatActivity.this, 77);
                editTextParams.height = DisplayUtil.dpToPx(ChatActivity.this, 69);
            }
            inputLayout.setLayoutParams(layoutParams);
            inputEditText.setLayoutParams(editTextParams);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Posts the tapped message again from its stored row. The row keeps its _id, so postMessage
     * updates it in place with isResend true and does not copy the stored photo back.
     */
    @Override
    public void onMessageClick(MyMessage message) {
        stopPolling();
        final long messageId = message.getDbId();
        final MessagePost postMessage = new MessagePost();
        // The receiver is the last member whose id differs from the current user's; with no
        // members, none is set.
        if (conversation.getMembers() != null && conversation.getMembers().size() > 0) {
            for (User user : conversation.getMembers()) {
                if (user.getId() != currentUser.getId()) {
                    postMessage.setReceiverId(user.getId());
                }
            }
        }
        postMessage.setType(message.getType());
        if (message.getSender() != null) {
            postMessage.setSenderId(message.getSender().getId());
        }
        // Status 1 and the current time make the row show as sending and sort as the newest,
        // because the list queries order by create_time.
        message.setStatus(1);
        message.setCreateTime(Long.valueOf(System.currentTimeMillis()));
        final MyMessageContent content = message.getMyMessageContent();
        postMessage.setContent(content);

        // update sending status
        UpdateQuery query = UpdateQuery.builder()
                .table("messages")
                .where("_id=?")
                .whereArgs(Long.valueOf(messageId))
                .build();
        // An update exception leaves the count at 0, which the check below still accepts.
        int rowUpdated = 0;
        try {
            rowUpdated = storage.lowLevel().update(query, MessageTable.toContentValues(message));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ActivityChatBase", "Update sending message failed");
        }

        // Notifying the messages and users tables makes the table observer redraw with the row
        // back at status 1.
        if (rowUpdated >= 0) {
            Set<String> tables = new HashSet<>();
            tables.add("messages");
            tables.add("users");
            storage.lowLevel().notifyAboutChanges(Changes.newInstance(tables));
            if (message.getType().intValue() == 10 && content != null && content.getMyPhoto() != null) {
                // An image whose photo has no URL yet was never uploaded. The local file is
                // therefore uploaded first, and the post waits for the new image details; with no
                // local path, the method returns here without posting.
                if (content.getPhoto().getUrl() == null) {
                    final String localPath = content.getMyPhoto().getLocalPath();
                    if (TextUtils.isEmpty(localPath)) {
                        return;
                    }
                    File file = new File(localPath);
                    // An upload error marks the row failed and logs the error.
                    unSubscribeOnDestroy(
                            ApiClient.create(CommonApi.class).uploadImage(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<Image>() {
                                        @Override
                                        public void call(Image imageResponse) {
                                            ConversationImage conversationImage = new ConversationImage(imageResponse);
                                            conversationImage.setLocalPath(localPath);
                                            content.setMyPhoto(conversationImage);
                                            postMessage.setContent(content);
                                            postMessage(postMessage, messageId, true);
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            throwable.printStackTrace();
                                            markMessageFailed(messageId);
                                            Log.e("ActivityChatBase", "call: post image error");
                                        }
                                    })
                    );
                    return;
                }
            }
            // Any other message is posted at once with its existing content.
            postMessage(postMessage, message.getDbId().longValue(), true);
        } else {
            markMessageFailed(messageId);
        }
    }

    @Override
    public void onMessageLongClick(MyMessage message) {

    }

    /**
     * Opens a three-item list. The chosen index selects calling, copying or saving to contacts, in
     * the order of the nib_inbox_chat_phone_number array.
     */
    @Override
    public void onPhoneClick(final String phoneNumber) {
        trackAction(5);

        final DialogInterface.OnClickListener onItemSelected = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calling passes the whole value to Uri.parse, while copying and saving drop its
                // first four characters; for a value such as tel:123, those two get 123.
                switch (which) {
                    case 0: {
                        trackAction(6);
                        RxPermissions permissionHelper = new RxPermissions(ChatActivity.this);
                        // The call starts only if CALL_PHONE is granted; a refusal does nothing.
                        permissionHelper.request(new String[]{android.Manifest.permission.CALL_PHONE})
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean allow) {
                                        if (allow) {
                                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                                            callIntent.setData(Uri.parse(phoneNumber));
                                            startActivity(callIntent);
                                        }
                                    }
                                });
                        break;
                    }
                    case 1: {
                        trackAction(7);
                        ClipboardManager cm = (ClipboardManager) ChatActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText(null, phoneNumber.substring(4, phoneNumber.length()));
                        cm.setPrimaryClip(clipData);
                        break;
                    }
                    case 2: {
                        trackAction(8);
                        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber.substring(4, phoneNumber.length()));
                        ChatActivity.this.startActivity(intent);
                        break;
                    }
                }
            }
        };
        String[] items = getResources().getStringArray(R.array.nib_inbox_chat_phone_number);
        UiUtils.showListDialog(this, items, onItemSelected);
    }

    @Override
    public void onUrlClick(String url) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.toolbar_ic_more) {
            trackAction(9);
            showMoreMenu();
        } else if (viewId == R.id.emoji_btn) {
            trackAction(10);
            emojiPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiPanel.toggleVisibility();
                }
            }, 100);
            CommonUtils.hideKeyboard(this, inputEditText);
        } else if (viewId == R.id.camera_btn) {
            trackAction(11);
            RxPermissions permissionHelper = new RxPermissions(this);
            // Both storage and camera permissions must be granted. The file is created first and
            // its path saved so that the 1047 result can find the picture; if the file cannot be
            // created, the camera is not opened.
            permissionHelper.request(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean allow) {
                            if (allow) {
                                File photoFile = null;
                                try {
                                    photoFile = ImageUtils.createImageFile();
                                    cameraImagePath = photoFile.getAbsolutePath();
                                    Intent cameraIntent = ImageUtils.createCameraIntent(ChatActivity.this, photoFile);
                                    startActivityForResult(cameraIntent, 1047);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        } else if (viewId == R.id.gallery_btn) {
            trackAction(12);
            RxPermissions permissionHelper = new RxPermissions(this);
            permissionHelper.request(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean allow) {
                            if (allow) {
                                // Allows up to 9 photos, which come back under SELECTED_PHOTOS
                                // with request code 1045.
                                PhotoPicker.getInstance()
                                        .setMaxCount(9)
                                        .start(ChatActivity.this, 1045);
                            } else {
                                Toast.makeText(ChatActivity.this, ChatActivity.this.getString(R.string.nib_label_needs_external_storage), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else if (viewId == R.id.keyboard_btn) {
            trackAction(13);
            // Toggles the soft keyboard; the keyboard callbacks then update the button and the
            // panel.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (viewId == R.id.send_btn) {
            // Whitespace-only input is not sent; text goes out as type 15.
            if (!UiUtils.isBlank(inputEditText.getText().toString())) {
                sendMessage(15, inputEditText.getText().toString(), null);
            }
        }
    }

    /**
     * Emoji go out as type 11, with the emoticon carried as text.
     */
    @Override
    public void onEmojiClick(String emoticon) {
        sendMessage(11, emoticon, null);
    }

    /**
     * Keeps the emoji button selected while the panel is shown.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            emojiButton.setSelected(true);
        } else {
            emojiButton.setSelected(false);
        }
    }

    /**
     * On success, the loaded conversation replaces the field and is bound; any error shows the
     * dialog that closes the screen.
     */
    private void loadConversationByAttendee(int attendeeId) {
        showLoading();

        unSubscribeOnDestroy(
                ApiClient.create(ConversationApiRx.class).getConversationByAttendeeId(new RequestConversationByAttendeeId(attendeeId))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Conversation>() {
                            @Override
                            public void call(Conversation loadedConversation) {
                                conversation = new MyConversation(loadedConversation);
                                hideLoading();
                                bindConversation();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                showErrorAndFinish();
                            }
                        })
        );
    }

    /**
     * Pressing the dialog's button finishes the activity.
     */
    private void showErrorAndFinish() {
        DialogHelper.showOk(this, "", getString(R.string.nib_msg_unexpected_error),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    // ticks every 2 seconds and restarts itself when finished
    private CountDownTimer pollTimer = new CountDownTimer(Integer.MAX_VALUE, 2000) {
        // The timer is built with the activity but ticks only after schedulePoll starts it. Ticks
        // while pollingActive is false are skipped; they do not stop the timer.
        @Override
        public void onTick(long millisUntilFinished) {
            if (pollingActive) {
                pollMessages();
            }
        }

        @Override
        public void onFinish() {
            // Integer.MAX_VALUE ms is about 24.8 days of 2-second ticks. Restarting on finish
            // keeps the ticks going until onDestroy cancels the timer.
            pollTimer.start();
        }
    };

    /**
     * Called from both outcomes of loadMessagesPage, so polling begins whether the first page
     * loads or fails.
     */
    private void schedulePoll() {
        pollTimer.start();
    }

    /**
     * Only sets the flag. The next tick does the poll, so a poll can follow up to two seconds
     * later.
     */
    private void startPolling() {
        if (!pollingActive) {
            pollingActive = true;
        }
    }

    private void stopPolling() {
        pollingActive = false;
    }

    /**
     * Fetches up to 1000 messages from offset 0, newer than pollTimestamp when one is known. Those
     * not already in the table are stored, and the table observer then redraws.
     */
    private void pollMessages() {
        if (!resumed || conversation == null) {
            return;
        }
        // A poll still in flight is cancelled, so at most one poll request is outstanding.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        Map<String, Long> params = new HashMap<>();
        if (pollTimestamp != null && pollTimestamp != 0) {
            params.put("since", pollTimestamp);
        }
        // The header timestamp becomes the next since value, so each poll asks only for what
        // arrived after the last reply.
        subscription = ApiClient.create(ConversationApiRx.class).getMessages(conversation.getId(), 0, 1000, params, 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<List<Message>>>() {
                    @Override
                    public void call(Response<List<Message>> response) {
                        // In RxJava 1, an exception thrown inside the success action is passed to
                        // the error action. A failed or empty reply therefore only prints a stack
                        // trace here.
                        if (!response.isSuccessful() || response.body() == null) {
                            throw new RuntimeException();
                        }
                        Headers headers = response.headers();
                        pollTimestamp = Long.parseLong(headers.get("X-Message_Timestamp"));
                        List<Message> messageList = response.body();
                        // An empty list still moves pollTimestamp forward, as set above.
                        if (messageList.size() <= 0) {
                            return;
                        }
                        List<MyMessage> myMessageList = new ArrayList<>();
                        for (Message message : messageList) {
                            MyMessage myMessage = new MyMessage(message);
                            myMessageList.add(myMessage);
                        }
                        List<MyMessage> newMessages = new ArrayList<>();
                        if (myMessageList.size() > 0) {
                            List<Integer> serverIdList = new ArrayList<>();
                            // Matching is by server id against every stored row of this
                            // conversation. With 200 stored rows and 3 fetched, each fetched id is
                            // looked up in the 200-entry list, and only ids not found are stored.
                            List<MyMessage> dbMessages = storage.get().listOfObjects(MyMessage.class)
                                    .withQuery(Query.builder()
                                            .table("messages")
                                            .where("conversation_id=" + conversation.getId())
                                            .build()
                                    )
                                    .prepare()
                                    .executeAsBlocking();
                            for (MyMessage msg : dbMessages) {
                                serverIdList.add(msg.getId());
                            }
                            for (MyMessage msg : myMessageList) {
                                if (!serverIdList.contains(msg.getId())) {
                                    newMessages.add(msg);
                                }
                            }
                        }

                        // StorIO reports this write as a change to the messages table, which wakes
                        // observeMessageChanges.
                        storage.put().objects(newMessages).prepare().executeAsBlocking();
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
     * Loads the server page at messageOffset, which is 0 on the first call, into the table rather
     * than the adapter; the table observer shows the result.
     */
    private void loadMessagesPage() {
        if (conversation == null) {
            return;
        }

        Map<String, Long> params = new HashMap<>();
        unSubscribeOnDestroy(
                ApiClient.create(ConversationApiRx.class).getMessages(conversation.getId().intValue(), messageOffset, 20, params, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Response<List<Message>>>() {
                            @Override
                            public void call(Response<List<Message>> response) {
                                if (!response.isSuccessful() || response.body() == null) {
                                    throw new RuntimeException();
                                }
                                Headers headers = response.headers();
                                // Both timestamps start from this reply, so load-more and polling
                                // first use the same since value.
                                latestTimestamp = Long.parseLong(headers.get("X-Message_Timestamp"));
                                pollTimestamp = latestTimestamp;

                                List<Message> messageList = response.body();
                                List<MyMessage> myMessageList = new ArrayList<>();
                                for (Message message : messageList) {
                                    MyMessage myMessage = new MyMessage(message);
                                    myMessageList.add(myMessage);
                                }

                                // All fetched rows are stored; the observer redraws only if the
                                // top row changed as its rules require.
                                storage.put().objects(myMessageList).prepare().executeAsBlocking();

                                // After the first page the offset is 20, so the first load-more
                                // asks for rows 20 to 39.
                                messageOffset += 20;
                                schedulePoll();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                schedulePoll();
                            }
                        })
        );
    }

    /**
     * Runs on the calling thread and fills the list at once with the newest 20 rows, in the same
     * order as the observer's query, before any network reply arrives.
     */
    private void loadLocalMessages() {
        List<MyMessage> localMessages = storage.get().listOfObjects(MyMessage.class)
                .withQuery(Query.builder()
                        .table("messages")
                        .where("conversation_id=" + conversation.getId())
                        .orderBy("create_time DESC, server_id DESC, _id DESC")
                        .limit(0, 20)
                        .build()
                )
                .prepare().executeAsBlocking();
        // The second argument is true when fewer than 20 rows came back.
        adapter.setItems(localMessages, localMessages.size() < 20);
    }

    /**
     * Older pages go straight into the adapter and are never written to the table, so a later
     * redraw from the table drops them and refreshMessageList resets the offset. For example, two
     * load-mores bring the offset to 60; a new message then redraws the newest 20 and sets it to
     * 20, so the next load-more asks for rows 20 to 39 again.
     */
    private void loadMoreMessages() {
        Map<String, Long> params = new HashMap<>();
        // A missing or zero timestamp sends no since parameter.
        if (latestTimestamp != null && latestTimestamp != 0) {
            params.put("since", latestTimestamp);
        }

        unSubscribeOnDestroy(
                ApiClient.create(ConversationApiRx.class).getMessages(conversation.getId().intValue(), messageOffset, 20, params, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Response<List<Message>>>() {
                            @Override
                            public void call(Response<List<Message>> response) {
                                if (!response.isSuccessful() || response.body() == null) {
                                    throw new RuntimeException();
                                }
                                Headers headers = response.headers();

                                latestTimestamp = Long.parseLong(headers.get("X-Message_Timestamp"));

                                List<Message> messageList = response.body();
                                List<MyMessage> myMessageList = new ArrayList<>();
                                for (Message message : messageList) {
                                    MyMessage myMessage = new MyMessage(message);
                                    myMessageList.add(myMessage);
                                }

                                adapter.appendItems(myMessageList, myMessageList.size() < 20);

                                messageOffset += 20;
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                // The RuntimeException thrown for a failed or empty reply also
                                // lands here, so the adapter shows its failed state and the offset
                                // does not move.
                                adapter.setLoadFailed();
                            }
                        })
        );
    }

    /**
     * Any change to the messages table, for any conversation, re-reads the newest 20 rows of this
     * one. The list is replaced only when the top row is a different, newer row, when the same top
     * row changed status, or when the adapter has no items.
     */
    private void observeMessageChanges() {
        if (conversation == null) {
            return;
        }

        // The first subscribeOn, io, decides where the change stream is subscribed; the later
        // Schedulers.immediate() call has no effect on that. first() takes one result per change,
        // so each change maps to one list.
        unSubscribeOnDestroy(storage.observeChangesInTable("messages")
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Changes, Observable<List<MyMessage>>>() {
                    @Override
                    public Observable<List<MyMessage>> call(Changes changes) {
                        return storage.get().listOfObjects(MyMessage.class)
                                .withQuery(Query.builder()
                                        .table("messages")
                                        .where("conversation_id=" + conversation.getId())
                                        .orderBy("create_time DESC, server_id DESC, _id DESC")
                                        .limit(0, 20)
                                        .build()
                                )
                                .prepare()
                                .asRxObservable()
                                .first();
                    }
                })
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MyMessage>>() {
                    @Override
                    public void call(List<MyMessage> messages) {
                        // Example with item 0 as the current top: row 41 at time 1000 replaced by
                        // row 42 at time 2000 redraws, and row 41 moving from status 1 to 0
                        // redraws. A change only to older rows, or to another conversation, leaves
                        // the list as it is.
                        if (messages.size() > 0) {
                            if (adapter.getItemCount() > 0) {
                                MyMessage curValue = (MyMessage) adapter.getItem(0);
                                if ((!messages.get(0).getDbId().equals(curValue.getDbId())) && messages.get(0).getCreateTime() > curValue.getCreateTime()) {
                                    Log.i("ActivityChatBase", "onUpdateRecyclerView: 1, " + messages.get(0).getContent());
                                    refreshMessageList(messages);
                                } else if (messages.get(0).getDbId().equals(curValue.getDbId()) && messages.get(0).getStatus() != curValue.getStatus()) {
                                    Log.i("ActivityChatBase", "onUpdateRecyclerView: 2, " + messages.get(0).getContent());
                                    refreshMessageList(messages);
                                }
                            } else {
                                Log.i("ActivityChatBase", "onUpdateRecyclerView: 3, " + messages.get(0).getContent());
                                refreshMessageList(messages);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                })
        );
    }

    /**
     * Replaces the shown rows with the newest ones and scrolls to position 0, where the newest
     * message sits at the bottom.
     */
    private void refreshMessageList(List<MyMessage> messages) {
        adapter.setItems(messages, messages.size() < 20);
        // Older pages are dropped from the list, so the next older page starts after the first.
        if (messageOffset > 20) {
            messageOffset = 20;
        }
        recyclerView.scrollToPosition(0);
    }

    /**
     * The player is created on first use and reused after that. onStop and onDestroy release it
     * and set it to null, so the next call creates a new one.
     */
    private void playSound(int resId) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, resId);
        }
        mediaPlayer.start();
    }

    /**
     * Inserts a local row with status 1 and announces it so that it appears at once. It then
     * pauses polling, clears the input and posts the message with the new row id.
     */
    public void sendMessage(int msgType, String msg, MessageContent messageContent) {
        // Without a current user, or a conversation with a positive id, nothing is sent and no row
        // is inserted.
        if (currentUser == null || conversation == null || conversation.getId().intValue() <= 0) {
            return;
        }

        Log.d("ActivityChatBase", "sendMessage() called with: type = [" + msgType + "], msg = [" + msg + "], messageContent = [" + messageContent + "]");

        // the related item card is sent once before the first message
        if (relatedId > 0) {
            // The card carries the intent's title, image, scheme and price, with the related id in
            // its ext.
            MessageContent firstMsgContent = new MessageContent();
            firstMsgContent.setTitle(title);
            firstMsgContent.setImage(image);
            firstMsgContent.setScheme(scheme);
            firstMsgContent.setPrice(Float.valueOf(price));

            MessageExt messageExt = new MessageExt();
            messageExt.setRelatedId(Integer.valueOf(relatedId));
            firstMsgContent.setExt(messageExt);

            // Reset before the recursive call; otherwise that call would still see relatedId as
            // positive and recurse again.
            relatedId = -1; // avoid duplicate

            // The card goes out with messageType and empty text. Its content is kept only when
            // messageType is 12, 13, 14, 16 or 17; any other type takes the text branch below and
            // posts empty text.
            sendMessage(messageType, "", firstMsgContent);

            // Text (type 15) is still sent after the card. Any other type, such as an emoji (11),
            // stops once the card is sent.
            if (msgType != 15) {
                return;
            }
        }
        // Uses the same receiver rule as a resend: the last member whose id is not the current
        // user's.
        MessagePost postMessage = new MessagePost();
        if (conversation.getMembers() != null && conversation.getMembers().size() > 0) {
            for (User user : conversation.getMembers()) {
                if (user.getId() != currentUser.getId()) {
                    postMessage.setReceiverId(Integer.valueOf(user.getId()));
                }
            }
        }
        postMessage.setSenderId(Integer.valueOf(currentUser.getId()));
        postMessage.setType(Integer.valueOf(msgType));
        MessageContent content = new MessageContent();
        // Types 12, 13, 14, 16 and 17 post the supplied content as it is. All others wrap msg as
        // text, so emoji type 11 and text type 15 both travel as text.
        if (msgType == 12 || msgType == 13 || msgType == 14 || msgType == 16 || msgType == 17) {
            content = messageContent;
        } else {
            content.setText(msg);
        }
        postMessage.setContent(content);

        // The local copy stores the content as JSON, together with the current time and the
        // current user as sender.
        Message message = new Message(msgType, JsonUtils.toJson(content), conversation.getId().intValue(), System.currentTimeMillis(), currentUser, content);
        final MyMessage mySendingMsg = new MyMessage(message);
        // The row is inserted with status 1 before any network call. Its row id is what ties the
        // server reply back to this row in postMessage.
        mySendingMsg.setStatus(1);
        long dbRowId = storage.lowLevel().insert(
                InsertQuery.builder()
                        .table("messages")
                        .build(),
                MessageTable.toContentValues(mySendingMsg));
        Log.i("ActivityChatBase", "sendMessage: dbRowId = " + dbRowId + ", mySendingMsg  = " + mySendingMsg);
        // A failed insert shows a retry toast and sends nothing, leaving the input text in place.
        if (dbRowId <= 0) {
            Toast.makeText(this, getString(R.string.nib_msg_try_again), Toast.LENGTH_SHORT).show();
            return;
        }

        // The insert went through lowLevel, so the change is announced by hand to make the new row
        // appear.
        Set<String> tables = new HashSet<>();
        tables.add("messages");
        storage.lowLevel().notifyAboutChanges(Changes.newInstance(tables));
        // Polling stays off until postMessage handles the outcome. Clearing the input also fires
        // the watcher, which greys the send button and resets the bar height from the new line
        // count.
        stopPolling();
        // clear edittext
        inputEditText.setText("");

        // isResend false makes postMessage copy the stored local photo into the server reply.
        postMessage(postMessage, dbRowId, false);
    }

    /**
     * Compresses the picked images and adds a placeholder row for each one that compressed. It
     * then uploads them one after another and posts each as an image message tied to its row.
     */
    private void uploadImages(final List<String> paths) {
        // A null or empty list shows a toast asking for a picture.
        if (paths == null || paths.size() == 0) {
            Toast.makeText(this, "Please select picture", Toast.LENGTH_SHORT).show();
            return;
        }
        if (currentUser == null) {
            return;
        }

        // save images to db first
        final long[] dbRowId = new long[paths.size()];
        final List<String> compressedPaths = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            // Each picture is scaled to fit within 1280 × 1280 before upload. A picture that fails
            // to scale gets no placeholder; dbRowId keeps the same order as compressedPaths.
            String compressedPath = ImageUtils.saveThumbnail(paths.get(i), 1280, 1280);
            // Example: three picks where the second fails to scale give compressedPaths [a, c] and
            // dbRowId [rowA, rowC, 0]. The trailing slot is never read, because the upload loop
            // runs only over compressedPaths.
            if (!TextUtils.isEmpty(compressedPath)) {
                compressedPaths.add(compressedPath);
                // A placeholder insert that fails stores -1 in its slot.
                dbRowId[compressedPaths.size() - 1] = saveImagePlaceholder(compressedPath, currentUser);
            }
        }
        // When no image compressed, there is nothing to upload.
        if (compressedPaths.isEmpty()) {
            return;
        }
        // send images
        final int[] index = new int[1];
        // One-element arrays act as holders that the callbacks can change. index[0] counts
        // finished uploads and so names the current image.
        final String[] path = new String[1];
        // concatMap starts the next upload only after the previous one completes. Results
        // therefore come back in list order, and index[0] lines up with compressedPaths and
        // dbRowId.
        unSubscribeOnDestroy(Observable.from(compressedPaths)
                        .concatMap(new Func1<String, Observable<Image>>() {
                            @Override
                            public Observable<Image> call(String path1) {
                                // Runs before each upload and keeps polling off while the uploads
                                // run.
                                stopPolling();
                                path[0] = path1;
                                File file = new File(path1);
                                return ApiClient.create(CommonApi.class).uploadImage(RequestBody.create(MediaType.parse("application/octet-stream"), file));
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Image>() {
                            @Override
                            public void call(Image image) {
                                // The upload reply supplies the path, URL and size; the compressed
                                // local path is kept beside them.
                                long mDbRowId = dbRowId[index[0]];

                                ConversationImage conversationImage = new ConversationImage();
                                conversationImage.setLocalPath(compressedPaths.get(index[0]));
                                conversationImage.setPath(image.getPath());
                                conversationImage.setUrl(image.getUrl());
                                conversationImage.setHeight(image.getHeight());
                                conversationImage.setWidth(image.getWidth());

                                sendImageMessage(conversationImage, mDbRowId, currentUser);
                                // Advanced after each post so that the next reply maps to the next
                                // row.
                                index[0]++;
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                // An error ends the stream. The image at index[0], whose upload
                                // failed, is marked failed and polling is turned back on.
                                markMessageFailed(dbRowId[index[0]]);

                                startPolling();

                                Log.e("ActivityChatBase", "call: post image error");
                            }
                        })
        );
    }

    /**
     * Inserts a type 10 row for one local image, with its width and height read from the file, and
     * announces the change. It returns the row id, or -1 after a retry toast if the insert fails.
     */
    private long saveImagePlaceholder(String localPath, User sender) {
        MyMessageContent content = new MyMessageContent();
        ConversationImage conversationImage = new ConversationImage();
        conversationImage.setLocalPath(localPath);
        Pair<Integer, Integer> size = ImageUtils.getImageSize(localPath);
        conversationImage.setWidth(size.first);
        conversationImage.setHeight(size.second);
        content.setMyPhoto(conversationImage);

        long sendTime = System.currentTimeMillis();
        MyMessage message = new MyMessage(10, JsonUtils.toJson(content),
                conversation.getId().intValue(), sendTime, sender, content, 1);
        long dbRowId = storage.lowLevel().insert(
                InsertQuery.builder()
                        .table("messages")
                        .build(),
                MessageTable.toContentValues(message));
        if (dbRowId <= 0) {
            Toast.makeText(this, getString(R.string.nib_msg_try_again), Toast.LENGTH_SHORT).show();
            return -1;
        }

        Set<String> tables = new HashSet<>();
        tables.add("messages");
        storage.lowLevel().notifyAboutChanges(Changes.newInstance(tables));
        return dbRowId;
    }

    /**
     * Posts one uploaded image as a type 10 message tied to its placeholder row; does nothing
     * without a conversation with a positive id.
     */
    private void sendImageMessage(ConversationImage path, long dbRowId, User user) {
        if (conversation == null || conversation.getId().intValue() <= 0) {
            return;
        }

        MessagePost postMessage = new MessagePost();
        if (conversation.getMembers() != null && conversation.getMembers().size() > 0) {
            for (User u : conversation.getMembers()) {
                if (u.getId() != currentUser.getId()) {
                    postMessage.setReceiverId(Integer.valueOf(u.getId()));
                }
            }
        }
        postMessage.setSenderId(Integer.valueOf(user.getId()));
        postMessage.setType(10);
        MessageContent content = new MessageContent();
        content.setPhoto(path);
        postMessage.setContent(content);

        stopPolling();

        postMessage(postMessage, dbRowId, false);
    }

    /**
     * Posts a message and writes the outcome into row dbRowId. isResend is true only on the
     * tapped-message path; first sends copy the stored local photo into the reply before the
     * update.
     */
    private void postMessage(MessagePost messagePost, final long dbRowId, final boolean isResend) {
        Log.d("ActivityChatBase", "postMessage() called with: messagePost = [" + messagePost + "], dbRowId = [" + dbRowId + "], isResend = [" + isResend + "]");
        unSubscribeOnDestroy(
                ApiClient.create(ConversationApiRx.class).postMessage(messagePost)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Response<Message>>() {
                            @Override
                            public void call(Response<Message> response) {
                                // Retrofit gives a null body for non-2xx replies, so a 400 builds
                                // a MyMessage with the no-argument constructor and only sets its
                                // status.
                                Message message = response.body();
                                MyMessage myMessage = message != null ? new MyMessage(message) : new MyMessage();

                                // The local status written is 0 for a successful reply; any other
                                // failed reply but 400 marks the row failed and keeps it. A
                                // 400 gives 2 for error code 0 or an error body that parses to
                                // null, and 3 for code 1, which also shows the banned dialog. Code
                                // 2 gives 4. An IOException while reading the body leaves the
                                // status as the reply object was built.
                                if (response.code() == 400) {
                                    try {
                                        MessageError messageError = JsonUtils.fromJson(response.errorBody().string(), MessageError.class);
                                        if (messageError != null) {
                                            if (messageError.getCode().intValue() == 0) {
                                                myMessage.setStatus(2);
                                            } else if (messageError.getCode().intValue() == 1) {
                                                myMessage.setStatus(3);
                                                DialogHelper.showNegativeDialog(ChatActivity.this, null,
                                                        getResources().getString(R.string.nib_inbox_banned_text),
                                                        "OK", null,
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {

                                                            }
                                                        }, null);
                                            } else if (messageError.getCode().intValue() == 2) {
                                                myMessage.setStatus(4);
                                            }
                                        } else {
                                            myMessage.setStatus(2);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else if (!response.isSuccessful()) {
                                    // Failures other than 400 go through markMessageFailed, which
                                    // changes the row only while it is still at status 1.
                                    startPolling();
                                    markMessageFailed(dbRowId);
                                    return;
                                } else {
                                    myMessage.setStatus(0);
                                }

                                if (myMessage == null) {
                                    throw new RuntimeException("message is null");
                                }
                                // The row id is set on the reply so that the values written carry
                                // the local row's id.
                                myMessage.setDbId(Long.valueOf(dbRowId));

                                // Applies only to a first send with a body: the create time is
                                // cleared, and the local photo from the stored row is copied into
                                // the reply content. That read expects the row inserted by
                                // sendMessage or saveImagePlaceholder to still exist.
                                if (!isResend && message != null) {
                                    myMessage.setCreateTime((Long) null);
                                    List<MyMessage> myMsg = storage.get().listOfObjects(MyMessage.class)
                                            .withQuery(Query.builder()
                                                    .table("messages")
                                                    .where("_id=" + dbRowId)
                                                    .build()
                                            )
                                            .prepare()
                                            .executeAsBlocking();
                                    MyMessageContent originalContent = myMessage.getMyMessageContent();
                                    originalContent.setMyPhoto(myMsg.get(0).getMyMessageContent().getMyPhoto());
                                    myMessage.setMyMessageContent(originalContent);
                                    Log.i("ActivityChatBase", "postMessage call: " + myMessage.getContent());
                                }
                                // update message sent
                                UpdateQuery query = UpdateQuery.builder()
                                        .table("messages")
                                        .where("_id=?")
                                        .whereArgs(Long.valueOf(dbRowId))
                                        .build();
                                // An update exception leaves the count at 0; only a negative count
                                // marks the row failed.
                                int rowUpdated = 0;
                                try {
                                    rowUpdated = storage.lowLevel().update(query, MessageTable.toContentValues(myMessage));
                                    Log.i("ActivityChatBase", "postMessage update call: rowUpdated = " + rowUpdated);
                                } catch (Exception e) {
                                    Log.i("ActivityChatBase", "postMessage update Exception: ");
                                    e.printStackTrace();
                                }


                                // Notifying both tables lets the observer pick up the new status
                                // of the top row.
                                if (rowUpdated >= 0) {
                                    Set<String> tables = new HashSet<>();
                                    tables.add("messages");
                                    tables.add("users");
                                    storage.lowLevel().notifyAboutChanges(Changes.newInstance(tables));
                                } else {
                                    markMessageFailed(dbRowId);
                                }
                                // The sent sound plays after any reply that updates the row, including a 400.
                                playSound(R.raw.nib_message_sent);

                                // start poll after message is sent
                                startPolling();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Log.i("ActivityChatBase", "postMessage call: throwable.printStackTrace");
                                throwable.printStackTrace();
                                startPolling();
                                markMessageFailed(dbRowId);
                            }
                        })
        );
    }

    /**
     * Moves a row from status 1 to 2 only, so a row already at 0, 3 or 4 keeps its status. The raw
     * query names no affected tables, so the change is announced by hand afterwards.
     */
    private void markMessageFailed(long dbRowId) {
        storage.executeSQL().withQuery(
                RawQuery.builder()
                        .query("update messages set local_status=2 where _id=" + dbRowId + " and local_status=1")
                        .build()
        ).prepare().executeAsBlocking();
        Set<String> tables = new HashSet<>();
        tables.add("messages");
        storage.lowLevel().notifyAboutChanges(Changes.newInstance(tables));
    }

    /**
     * Captures blocked when the menu opens, so a choice acts on that state. Item 0 unblocks at
     * once or blocks after a confirm dialog, item 1 opens the report screen with code 1046, and
     * item 2 goes home.
     */
    private void showMoreMenu() {
        final boolean unBlock = blocked;
        final DialogInterface.OnClickListener onItemSelected = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        if (unBlock) {
                            trackAction(1);
                            blockOrUnblock(unBlock);
                        } else {
                            DialogHelper.showOkCancel(ChatActivity.this, "",
                                    getString(R.string.nib_inbox_chat_block_msg),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            trackAction(2);
                                            blockOrUnblock(unBlock);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                        }
                        break;
                    }
                    case 1:
                        trackAction(3);
                        ReportActivity.startForResult(ChatActivity.this, 1046,
                                "inbox", "InboxDetail", conversation.getOtherUser().getId());
                        break;
                    case 2:
                        trackAction(4);
                        CommonUtils.openHome(ChatActivity.this);
                        break;
                }
            }
        };

        String[] items;
        // The item list comes from the unblock array or the block array, according to the captured
        // state.
        if (unBlock) {
            items = getResources().getStringArray(R.array.nib_inbox_chat_more_unblock);
        } else {
            items = getResources().getStringArray(R.array.nib_inbox_chat_more_block);
        }

        UiUtils.showListDialog(this, items, onItemSelected);
    }

    /**
     * Calls the unblock or block endpoint for the other user. blocked, the toolbar icon and the
     * snackbar change only on success; an error is only printed.
     */
    private void blockOrUnblock(final boolean unBlock) {
        if (conversation == null || conversation.getOtherUser() == null) {
            return;
        }
        final Observable<Void> call;
        if (unBlock) {
            call = ApiClient.create(ConversationApiRx.class).postUnblock(conversation.getOtherUser().getId());
        } else {
            call = ApiClient.create(ConversationApiRx.class).postBlock(conversation.getOtherUser().getId());
        }

        unSubscribeOnDestroy(call
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void result) {
                                if (unBlock) {
                                    blocked = false;
                                    CommonUtils.showSnackbar(ChatActivity.this, toolbar, R.drawable.nb_success_toast,
                                            getString(R.string.nib_inbox_chat_unblock_successful), 3);
                                    blockIcon.setVisibility(View.GONE);
                                } else {
                                    blocked = true;
                                    CommonUtils.showSnackbar(ChatActivity.this, toolbar, R.drawable.nr_ic_ban,
                                            getString(R.string.nib_inbox_chat_block_successful), 3);
                                    blockIcon.setVisibility(View.VISIBLE);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        })
        );
    }

    /**
     * Sets the title and asks for the block state, then fills the list from local rows, requests
     * the first server page and subscribes to table changes. The page reply is delivered on the
     * main thread after this returns, so the observer is already subscribed when the page is
     * stored.
     */
    private void bindConversation() {
        if (conversation != null && conversation.getOtherUser() != null) {
            titleView.setText(conversation.getOtherUser().getName());
        } else {
            // Without an other user, the title is blank and no block state is requested.
            titleView.setText("");
        }

        if (conversation != null && conversation.getOtherUser() != null) {
            loadBlockList(String.valueOf(conversation.getOtherUser().getId()));
        }
        loadLocalMessages();
        loadMessagesPage();
        observeMessageChanges();
    }


    /**
     * Called by the scroll and touch listeners after they close the emoji panel; its body is empty
     * here.
     */
    public void hidePanels() {

    }

    /**
     * Asks the server for block entries about the given user id. A non-empty list shows the block
     * icon and sets blocked; errors are only printed.
     */
    public void loadBlockList(String id) {

        unSubscribeOnDestroy(
                ApiClient.create(ConversationApiRx.class).getBlockList(id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<Block>>() {
                            @Override
                            public void call(List<Block> blockList) {
                                if (blockList.size() > 0) {
                                    blockIcon.setVisibility(View.VISIBLE);
                                    blocked = true;
                                } else {
                                    blockIcon.setVisibility(View.GONE);
                                    blocked = false;
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        })
        );
    }

    /**
     * Receives action codes 1 to 13 from the menu, the phone dialog and the button handlers; its
     * body is empty here.
     */
    public void trackAction(int event) {
    }
}
