/*
 * Listing payload that the upload and edit calls both send and return. Its fields are
 * package-private with getters only, so outside this package values are set only through the
 * all-fields constructor, which follows declaration order.
 */
package com.solnevel.android.restfulapi.buynsell.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor
@NoArgsConstructor
public class Publish extends DataModel {

    Integer category_id;
    Integer condition;
    String deal_options;
    String description;
    List<Image> photos;
    Double price;
    Boolean show_number;
    String title;
    Integer id;

    public Publish(Publish publish) {
        category_id = publish.category_id;
        condition = publish.condition;
        deal_options = publish.deal_options;
        description = publish.description;
        // The photos list is shared rather than copied, so a change to it shows in both objects.
        photos = publish.photos;
        price = publish.price;
        show_number = publish.show_number;
        title = publish.title;
        id = publish.id;
    }

}
