/*
 * Carries the structured body of a message, such as title, text, image, price and a nested
 * MessageExt, with setters on most fields but read-only user, action and target.
 */
package com.solnevel.android.restfulapi.conversation.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.common.model.User;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class MessageContent extends DataModel {
    private static final long serialVersionUID = 3059606563029051437L;

    @Getter
    @Setter
    private String title;

    @Getter
    @Setter
    private String text;

    @Getter
    @Setter
    private String scheme;

    @Getter
    @Setter
    private String image;

    @Getter
    private User user;

    @Getter
    private Integer action;

    @Getter
    private Integer target;

    /**
     * A boxed Float, so it can be null, and unboxing a null into a float throws
     * NullPointerException.
     */
    @Getter
    @Setter
    private Float price;

    @Getter
    @Setter
    private MessageExt ext;

    @Getter
    @Setter
    private Image photo;

    /**
     * Copies the fields of the given message content.
     *
     * @param m {@link MessageContent}
     */
    public MessageContent(final MessageContent m) {
        // Copies field by field, so user, ext and photo are references shared with the source, and
        // a change made through setters on those objects shows in both.
        this.title = m.title;
        this.text = m.text;
        this.scheme = m.scheme;
        this.image = m.image;
        this.user = m.user;
        this.action = m.action;
        this.target = m.target;
        this.price = m.price;
        this.ext = m.ext;
        this.photo = m.photo;
    }

    /**
     * Returns true for any instance, whatever its fields hold.
     */
    public boolean isValid() {
        return true;
    }
}
