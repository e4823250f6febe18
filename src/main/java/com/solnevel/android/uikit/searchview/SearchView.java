/*
 * A search box widget that inflates a layout holding a text field and a clear button, reads hint,
 * editable, background and icon options from XML attributes, and wires the field to callbacks.
 * While the box is editable, a text watcher shows or hides the clear button and reports clearing,
 * and the keyboard search key passes the query to an OnSearchListener. bindSearch adds a separate
 * live path: text changes are debounced, empty text is dropped, and each query goes to a search
 * supplied by the caller, whose results arrive on the main thread. Detaching the view from its
 * window ends that subscription.
 */
package com.solnevel.android.uikit.searchview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.solnevel.android.uikit.R;
import com.solnevel.imagegallery.util.DisplayUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SearchView extends LinearLayout {

    private OnSearchListener searchListener;
    private OnClearListener clearListener;
    private CharSequence hint;
    private boolean editable;
    /**
     * The live search set up by bindSearch; it is replaced on each new bind and ended on detach.
     */
    private Subscription subscription;
    private EditText editText;
    private ImageView clearButton;
    private boolean showSearchIcon;
    /**
     * Drawable resource for the text field background, or -1 when the XML attribute is absent.
     */
    private int backgroundResId;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflate first, because the findViewById calls below need the layout's children to exist.
        inflateView(context);

        editText = (EditText) findViewById(R.id.nuk_searchview_edittext_search);
        clearButton = (ImageView) findViewById(R.id.nuk_searchview_button_clear);
        // setShowSearchIcon acts only when its argument differs from this field, so starting at
        // true means only a false attribute changes the icon.
        showSearchIcon = true;

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.nuk_SearchView,
                defStyleAttr, 0);

        hint = a.getString(R.styleable.nuk_SearchView_nukSearchHint);
        editable = a.getBoolean(R.styleable.nuk_SearchView_nukEditable, true);
        backgroundResId = a.getResourceId(R.styleable.nuk_SearchView_nukBackground, -1);
        boolean showSearchIcon = a.getBoolean(R.styleable.nuk_SearchView_nukShowSearchIcon, true);
        // The TypedArray goes back to the framework after this call, so every value needed is read
        // above.
        a.recycle();

        editText.setHint(hint);
        // Hidden until text is entered; after that the text watcher switches it between VISIBLE
        // and INVISIBLE.
        clearButton.setVisibility(GONE);

        if (editable) {
            editText.addTextChangedListener(textWatcher);
            editText.setOnEditorActionListener(editorActionListener);
        } else {
            // TYPE_NULL stops the keyboard from editing, and no watcher or search-key listener is
            // attached, so the clear and search callbacks stay silent.
            editText.setInputType(InputType.TYPE_NULL);
        }

        setShowSearchIcon(showSearchIcon);

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the text watcher, which hides this button and, when the
                // box is editable, calls the clear listener.
                editText.setText("");
            }
        });

        setBackgroundRes(context, backgroundResId);
    }

    public void inflateView(Context context) {
        inflate(context, R.layout.nuk_search_view, this);
    }

    /**
     * @param search 搜索方法，由调用者提供，需要返回一个Observable
     * @param <T>    搜索结果的类型
     */
    public <T> void bindSearch(final Func1<CharSequence, Observable<T>> search,
                               Action1<T> next,
                               OnClearListener clearListener,
                               Action1<Throwable> onError) {
        // Only one binding is live at a time: the previous subscription is ended before the new
        // one starts.
        if (null != subscription) {
            subscription.unsubscribe();
        }

        // This listener is called from the text watcher, so it fires only while the view is
        // editable.
        this.clearListener = clearListener;

        final Action1<Throwable> errorHandler = null == onError ? new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // errors are ignored when no handler is given
            }
        } : onError;
        // With a 150 ms debounce, typing c, ca and cat less than 150 ms apart emits only cat, 150
        // ms after the last key. Empty text is filtered out, so clearing the field starts no
        // search. retry resubscribes if the text stream itself errors.
        subscription = RxTextView.textChanges(editText)
                .subscribeOn(AndroidSchedulers.mainThread())
                .debounce(150, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())  // 在主线程中处理, 过滤空字符串
                .filter(new Func1<CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence textInput) {
                        return !TextUtils.isEmpty(textInput);
                    }
                })
                .observeOn(Schedulers.io())
                .switchMap(new Func1<CharSequence, Observable<T>>() {
                    // Through switchMap, newer text unsubscribes the search still running for
                    // older text, so results for ca never arrive after cat was typed; search.call
                    // runs on the io scheduler set just above.
                    @Override
                    public Observable<T> call(CharSequence textInput) {
                        // A failed search goes to the error handler and ends only itself, so the
                        // binding stays for the next text and the failed text is not searched again.
                        return search.call(textInput).observeOn(AndroidSchedulers.mainThread())
                                .doOnError(errorHandler).onErrorResumeNext(Observable.<T>empty());
                    }
                })
                .retry()
                .observeOn(AndroidSchedulers.mainThread()) // 返回结果后在主线程处理
                .subscribe(next, errorHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The screen that holds this view is gone, so its search callbacks must not run any more.
        if (null != subscription) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Returns the stored hint field, which the constructor and setHint keep equal to the field's
     * hint.
     */
    public CharSequence getHint() {
        editText.getHint();
        return hint;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        editText.setHint(hint);
    }

    public void setEditable(boolean editable) {
        // Returning on an unchanged value keeps the same watcher from being added twice.
        if (this.editable == editable) {
            return;
        }
        this.editable = editable;
        if (this.editable) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setOnEditorActionListener(editorActionListener);
            editText.addTextChangedListener(textWatcher);
            // INVISIBLE keeps the button's layout space, while GONE in the other branch removes
            // it.
            clearButton.setVisibility(editText.getText().length() > 0 ? VISIBLE : INVISIBLE);
        } else {
            editText.setInputType(InputType.TYPE_NULL);
            clearButton.setVisibility(GONE);
            editText.setOnEditorActionListener(null);
            // With the watcher removed, emptying the text no longer reaches the clear listener.
            editText.removeTextChangedListener(textWatcher);
        }
    }

    public OnSearchListener getOnSearchListener() {
        return searchListener;
    }

    public void setOnSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setShowSearchIcon(boolean showSearchIcon) {
        // The early return keeps repeated calls from resetting the drawables.
        if (this.showSearchIcon == showSearchIcon) {
            return;
        }

        this.showSearchIcon = showSearchIcon;

        if (this.showSearchIcon) {
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.nr_ic_search, 0, 0, 0);
            // An 8 dp gap between the icon and the text, converted to pixels for this display.
            editText.setCompoundDrawablePadding(DisplayUtil.dpToPx(getContext(), 8F));
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            editText.setCompoundDrawablePadding(0);
        }
    }

    public void setBackgroundRes(Context context, int res) {
        // -1 is the default read from XML, meaning no background was given; the field then keeps
        // the background it already has.
        if (-1 != res) {
            editText.setBackground(ContextCompat.getDrawable(context, res));
        }
    }

    /**
     * One shared instance, so setEditable can remove the exact watcher that was added.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that becomes empty, whether by the clear button or by deleting characters,
            // hides the button and calls onClear when a clear listener is bound.
            if (s.length() > 0) {
                clearButton.setVisibility(VISIBLE);
            } else {
                clearButton.setVisibility(INVISIBLE);
                if (null != clearListener) {
                    clearListener.onClear();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard search action is consumed by returning true; any other action
            // returns false so default handling runs. The listener gets the current text even when
            // it is empty.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (null != searchListener) {
                    searchListener.onSearch(v.getText());
                }
                return true;
            }
            return false;
        }
    };

    public interface OnSearchListener {
        void onSearch(CharSequence query);
    }

    public interface OnClearListener {
        void onClear();
    }
}
