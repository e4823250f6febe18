/*
 * Describes a place: type code, name, related id, address, coordinates, selection flag and id.
 * Lombok adds getters, no-argument and all-fields constructors (fields in declaration order), and
 * equality over these fields alone, ignoring the superclass.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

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
public class Location  extends  DataModel{
    private static final long serialVersionUID = -1913229974634801820L;

    Integer type;
    String name;
    String relatedId;
    String address;
    Double lat;
    Double lng;
    Boolean selected;
    Integer id;

    // Copies each field reference from rhs; a null rhs throws NullPointerException.
    public Location(Location rhs) {
        this.type = rhs.type;
        this.name = rhs.name;
        this.relatedId = rhs.relatedId;
        this.address = rhs.address;
        this.lat = rhs.lat;
        this.lng = rhs.lng;
        this.selected = rhs.selected;
        this.id = rhs.id;
    }
}
