/*
 * Describes one amenity and its icon, the element type of the amenities list call, with
 * Lombok-made accessors, equality and constructors.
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
public class Amenity extends SimpleDataModel {

    private static final long serialVersionUID = -6312682672842459628L;

    /**
     * id and type are primitives, so the no-arg constructor leaves them 0 rather than null.
     */
    int id;
    String name;
    int type;
    String icon;
    String typeName;
    IconImage iconImage;

    /**
     * The copy is shallow, so iconImage is shared with the source.
     */
    public Amenity(Amenity amenity) {
        id = amenity.id;
        name = amenity.name;
        type = amenity.type;
        icon = amenity.icon;
        typeName = amenity.typeName;
        iconImage = amenity.iconImage;
    }
}
