/*
 * Dialog fragment where the user picks whether to post a sale or a rental. Tapping one of the two
 * images asks DraftCache for the current user's saved draft of that kind. With no draft it opens
 * the matching first-step activity and closes. With a draft it shows a confirm dialog offering to
 * continue the draft or start over, and closes only once the user answers it. A tap on the root
 * view outside the images takes the default branch and simply closes the dialog.
 */
package com.solnevel.property.pro.post.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.solnevel.android.uikit.DialogHelper;
import com.solnevel.property.pro.R;
import com.solnevel.property.pro.list.model.RentalDetail;
import com.solnevel.property.pro.list.model.SaleDetail;
import com.solnevel.property.pro.post.activity.NewRentalFirstStepActivity;
import com.solnevel.property.pro.post.activity.NewSaleFirstStepActivity;
import com.solnevel.property.pro.post.draft.DraftCache;

public class PostChoiceDialog extends DialogFragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // attachToRoot is false because DialogFragment puts the returned view into its dialog
        // itself.
        View x =  inflater.inflate(R.layout.fragment_post, container,false);
        ImageView iv_sale = (ImageView) x.findViewById(R.id.iv_sale);
        ImageView iv_rental = (ImageView) x.findViewById(R.id.iv_rental);
        // The listener on the root lets background taps reach onClick, where the default case
        // dismisses.
        x.setOnClickListener(this);
        iv_sale.setOnClickListener(this);
        iv_rental.setOnClickListener(this);
        return x;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is set, and DialogFragment sets the
        // content view only after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.iv_sale:
                // A null result means either no logged-in profile or no draft saved for that user,
                // and both start a blank flow.
                SaleDetail saleDetail = DraftCache.loadSaleDraft(getActivity());
                if(saleDetail != null){
                    // The choice dialog dismisses this one once the user picks an option
                    showSaleDialog(saleDetail);
                    return;
                }else
                    NewSaleFirstStepActivity.start(getActivity());
                break;
            case R.id.iv_rental:
                RentalDetail detail = DraftCache.loadRentalDraft(getActivity());
                if(detail != null){
                    showRentalDialog(detail);
                    return;
                }else
                    NewRentalFirstStepActivity.start(getActivity());
                break;
            default:
                break;
        }
        // Only the no-draft branches and background taps get here. The draft branches return early
        // and leave dismissal to the confirm callbacks.
        dismiss();
    }

    private void showRentalDialog(final RentalDetail detail) {
        // The positive "continue" button resumes the stored draft. The negative "new submission"
        // button discards it and starts empty.
        DialogHelper.showConfirm(getActivity(),
                false,
                getString(R.string.dialog_title_property_submission),
                getString(R.string.msg_property_submission),
                getString(R.string.label_continue),
                getString(R.string.label_new_submission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cached draft object is handed to the first step, and this fragment,
                        // still attached, is then closed.
                        NewRentalFirstStepActivity.startWithDetail(getActivity(),detail);
                        dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The draft is removed before the blank flow opens, so the next tap on
                        // rental here no longer finds it and does not ask again.
                        DraftCache.clearRentalDraft(getActivity());
                        NewRentalFirstStepActivity.start(getActivity());
                        dismiss();
                    }
                });
    }

    private void showSaleDialog(final SaleDetail detail) {
        DialogHelper.showConfirm(getActivity(),
                false,
                getString(R.string.dialog_title_property_submission),
                getString(R.string.msg_property_submission),
                getString(R.string.label_continue),
                getString(R.string.label_new_submission),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same pattern as the rental callbacks: resume with the stored sale draft,
                        // then close this fragment.
                        NewSaleFirstStepActivity.startWithDetail(getActivity(),detail);
                        dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the sale draft first means a later tap on sale goes straight to
                        // a blank first step.
                        DraftCache.clearSaleDraft(getActivity());
                        NewSaleFirstStepActivity.start(getActivity());
                        dismiss();
                    }
                });
    }
}
