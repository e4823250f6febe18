/*
 * A dialog that shows a title over a vertical list of menu entries and reports which entry was
 * tapped. newInstance packs the title and items into the fragment arguments. onCreateView unpacks
 * them into fields, sets up a transparent window, and gives the list an adapter that reads the
 * items field. Tapping an entry notifies the optional listener with its index and then dismisses
 * the dialog. setMenuItemClickListener should be called before the dialog is shown, since taps
 * check the field at click time.
 */
package com.solnevel.android.usercenter.login.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solnevel.android.usercenter.R;

public class MenuDialogFragment extends DialogFragment {
    private TextView titleView;
    private RecyclerView recyclerView;
    private String title;
    private CharSequence[] items;
    private MenuItemClickListener listener;
    private Context context;

    /**
     * Title and items travel in the arguments Bundle rather than in fields, so a recreated
     * fragment can read them again in onCreateView.
     */
    public static MenuDialogFragment newInstance(String title, CharSequence[] items){
        MenuDialogFragment menuDialogFragment = new MenuDialogFragment();

        Bundle args = new Bundle();
        args.putString("BUNDLE_DIALOG_TITLE", title);
        args.putCharSequenceArray("BUNDLE_DIALOG_ITEMS", items);
        menuDialogFragment.setArguments(args);

        return menuDialogFragment;
    }

    /**
     * Reads the outer items field, which stays null until onCreateView. getItemCount then returns
     * 0 rather than indexing a null array.
     */
    RecyclerView.Adapter adapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nuc_view_menu_dialog_item, parent, false);
            return new MenuItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MenuItemViewHolder menuItemViewHolder = (MenuItemViewHolder) holder;
            menuItemViewHolder.bind(position, items[position]);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.length : 0;
        }

        class MenuItemViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;
            /**
             * Set again on every bind, because recycled holders get reused for other rows. The
             * click handler reads it at tap time.
             */
            private int position;

            public MenuItemViewHolder(View itemView){
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.dialog_menu_item);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is optional. Without it a tap only dismisses the dialog,
                        // and with it the callback runs before the dismissal.
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                        dismiss();
                    }
                });
            }

            public void bind(int position, CharSequence title){
                textView.setText(title);
                this.position = position;
            }
        };
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is configured before any content is inflated. This matters because
        // requestWindowFeature must be called before content is added to the dialog.
        setupWindow();

        Bundle args = getArguments();
        if(args != null){
            title = (String) args.get("BUNDLE_DIALOG_TITLE");
            // Without arguments, title and items stay null. The title view then gets null text and
            // the list is empty.
            items = (CharSequence[]) args.get("BUNDLE_DIALOG_ITEMS");
        }

        View view = inflater.inflate(R.layout.nuc_layout_menu_dialog, container);
        titleView = view.findViewById(R.id.dialog_title);
        titleView.setText(title);
        recyclerView = view.findViewById(R.id.dialog_recycler_view);
        // Uses the context stored by onAttach.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        recyclerView.setAdapter(adapter);
        return view;
    }

    public void setMenuItemClickListener(MenuItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Removes the title bar and makes the window background transparent, so only the inflated
     * layout's own background shows. The transparent status bar is applied only from Lollipop
     * onward, where that call exists.
     */
    private void setupWindow(){
        Window window = getDialog().getWindow();
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public interface MenuItemClickListener{
        void onItemClick(int index);
    }

}
