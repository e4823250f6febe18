/*
 * Small value holding a promotion type, a price and a media type code. Lombok generates getters,
 * no-argument and all-fields constructors (type, price, mediaType), and equality over these three
 * fields without the superclass. The copy constructor mirrors another instance.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.promotion.model.PromotionType;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@AllArgsConstructor
@NoArgsConstructor
@ToString(exclude = {"os"})
@EqualsAndHashCode(callSuper = false)
public class Props extends DataModel{
    private static final long serialVersionUID = -4710434865709832343L;

    PromotionType type;
    Double price;
    Integer mediaType;

    public Props(Props rhs) {
        this.type = rhs.type;
        this.price = rhs.price;
        this.mediaType = rhs.mediaType;
    }
}
