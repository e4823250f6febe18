/*
 * A dialog that shows an optional title above a scrolling list of text items. The title and items
 * travel in the arguments bundle built by newInstance and are read back when the view is created.
 * A RecyclerView adapter renders one row per item. Tapping a row reports that row's position to
 * the registered listener, if there is one, and then dismisses the dialog. The window is made
 * title-less and transparent before the layout is inflated.
 */
package com.solnevel.android.uikit.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solnevel.android.uikit.R;

import java.io.Serializable;
import java.util.List;

public class MenuDialogFragment extends DialogFragment {

    private String title;
    private List<String> items;
    private Activity activity;
    private TextView titleView;
    private MenuDialogFragment.OnMenuItemClickListener listener;
    private RecyclerView recyclerView;

    /**
     * Reads the fragment's items field directly, so the rows reflect whatever list onCreateView
     * loaded.
     */
    RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.nuk_view_menu_dialog_item, parent, false);
            return new MenuItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MenuItemViewHolder) holder).bind(position, items.get(position));
        }

        @Override
        public int getItemCount() {
            // A missing items list shows an empty menu instead of failing.
            return items != null ? items.size() : 0;
        }

        class MenuItemViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;
            /**
             * Updated on every bind, so the single click listener created per holder reports the
             * current row after the holder is recycled.
             */
            private int position;

            public MenuItemViewHolder(View itemView) {
                super(itemView);

                textView = (TextView) itemView.findViewById(R.id.dialog_menu_item);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onItemClick(position);

                        // The dialog closes after every tap, whether or not a listener is set.
                        dismiss();
                    }
                });
            }

            public void bind(int position, CharSequence text) {
                textView.setText(text);
                this.position = position;

            }
        }
    };

    public static MenuDialogFragment newInstance(String title, List<String> items) {
        MenuDialogFragment fragment = new MenuDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_DIALOG_TITLE", title);
        // The cast requires the caller's List to be Serializable, for example an ArrayList, or the
        // call throws ClassCastException; a null list passes through.
        bundle.putSerializable("BUNDLE_DIALOG_ITEMS", (Serializable) items);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflation, because a window feature has to be requested before content
        // is added.
        configureWindow();

        final Bundle args = getArguments();
        // Without arguments, for example when the fragment is built without newInstance, the title
        // and items stay null, which hides the title and leaves the list empty.
        if (args != null) {
            title = (String) args.get("BUNDLE_DIALOG_TITLE");
            items = (List<String>) args.get("BUNDLE_DIALOG_ITEMS");
        }

        View rootView = inflater.inflate(R.layout.nuk_layout_menu_dialog, container);

        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        // A null or empty title removes the title view from the layout entirely.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.dialog_recycler_view);
        // Relies on the activity captured in onAttach, which runs before onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    public void setOnItemClickListener(MenuDialogFragment.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Both onAttach overloads store the host; this one casts the Context, so the fragment must be
     * attached to an Activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.activity = (Activity) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    private void configureWindow() {
        // getDialog() must be non-null here, which holds only when the fragment is shown as a
        // dialog.
        Window window = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            // setStatusBarColor exists only from API 21, so older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(0);
            }
            // A transparent background lets the inflated layout's own background and shape show
            // without the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * Receives the zero-based index of the tapped entry in the items list.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(int position);
    }
}
