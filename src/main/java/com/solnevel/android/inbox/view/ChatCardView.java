/*
 * Renders a chat message as a tappable card with an image, a title and an optional price, using
 * the send or receive layout. The constructor inflates the layout and calls bindViews, which sizes
 * the card and wires a click that passes the card's link to the shared listener. bindMessage fills
 * the card for each message and replaces that link.
 */
package com.solnevel.android.inbox.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnevel.android.imageloader.ImageRequest;
import com.solnevel.android.imageloader.request.DefaultRequestListener;
import com.solnevel.android.imageloader.transform.PlaceholderTransformation;
import com.solnevel.android.imageloader.transform.Transformation;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.util.UiUtils;
import com.solnevel.android.inbox.R;
import com.solnevel.android.restfulapi.conversation.model.MessageContent;

public class ChatCardView extends ChatMessageView {
    /**
     * Starts as the constructor value; bindMessage overwrites it with the bound message's type.
     */
    public int messageType;
    public RelativeLayout cardRootView;
    public ImageView cardImage;
    public TextView cardTitle;
    public TextView cardPrice;

    /**
     * Taken from the content's ext type when present; otherwise the value from an earlier bind
     * remains.
     */
    private int cardType;

    /**
     * Set from the content's scheme on each full bind; a click does nothing while it is null or
     * empty.
     */
    private String linkUrl;

    public ChatCardView(Context context, boolean send, int messageType) {
        super(context, send);

        View view;
        if (send) {
            view = inflate(context, R.layout.nib_layout_chat_send_card, this);
        } else {
            view = inflate(context, R.layout.nib_layout_chat_receive_card, this);
        }
        this.messageType = messageType;

        bindViews(view);
    }

    @Override
    public void bindViews(View view) {
        // super runs first because it sets screenWidth, which the width calculation below needs.
        super.bindViews(view);

        cardRootView = view.findViewById(R.id.card_root_view);
        cardImage = view.findViewById(R.id.card_image);
        cardTitle = view.findViewById(R.id.card_title);
        cardPrice = view.findViewById(R.id.card_price);

        ViewGroup.LayoutParams params = cardRootView.getLayoutParams();
        // The card width is 68% of the screen width, truncated to an int; for example, 1080 px
        // gives 734.
        params.width = (int) (screenWidth*0.68);

        cardRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && ! TextUtils.isEmpty(linkUrl)) {
                    listener.onLinkClick(linkUrl);
                }
            }
        });
    }

    @Override
    public void bindMessage(MyMessage myMessage, MyMessage prevMessage) {
        super.bindMessage(myMessage, prevMessage);

        if (myMessage == null) {
            return;
        }

        messageType = myMessage.getType();

        MessageContent content = myMessage.getMessageContent();
        // On null or invalid content the method returns early, so the card keeps the title, price,
        // image and link it showed before.
        if (content == null) {
            return;
        }
        if (! content.isValid()) {
            return;
        }

        if (content.getExt() != null) {
            cardType = content.getExt().getType();
        }

        cardTitle.setText(content.getTitle());

        // Price is shown only when it is present and positive; otherwise the price view is removed
        // from the layout.
        if (content.getPrice() != null && content.getPrice() > 0) {
            cardPrice.setText(getResources().getString(
                    R.string.nib_label_property_price, UiUtils.formatNumber(content.getPrice().floatValue())));
            cardPrice.setVisibility(View.VISIBLE);
        } else {
            cardPrice.setVisibility(View.GONE);
        }

        // The image is loaded at 240×240 with a grey placeholder, and only when the content has an
        // image.
        if (content.getImage() != null) {
            ImageRequest.with(context)
                    .url(content.getImage()).size(240, 240)
                    .transform(new Transformation[]{new PlaceholderTransformation()}).transition(new DefaultRequestListener())
                    .placeholder(R.color.nr_gray_pressed)
                    .into(cardImage);
        }

        linkUrl = content.getScheme();
    }
}
