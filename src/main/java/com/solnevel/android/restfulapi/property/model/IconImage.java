/*
 * Wraps a single icon URL. Lombok supplies getters, equality on url alone, and constructors.
 */
package com.solnevel.android.restfulapi.property.model;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
@NoArgsConstructor
@AllArgsConstructor
public class IconImage extends SimpleDataModel {
    private static final long serialVersionUID = 294815543300848114L;

    String url;

    /**
     * Copies the url and throws NullPointerException if image is null.
     */
    public IconImage(IconImage image) {
        url = image.url;
    }
}
