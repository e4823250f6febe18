/*
 * Holds a contact and address record that the group-order user-information calls read and write.
 */
package com.solnevel.android.restfulapi.promotion.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString(exclude = "id")
public class UserInformation extends DataModel {

    private static final long serialVersionUID = 3849672722822692440L;

    int id;

    String name;

    String phone;

    String email;

    String postalCode;

    String street;

    String level;

    String room;

    /**
     * Leaves id at its default of 0, whereas the Lombok all-args constructor takes id as its first
     * argument.
     */
    public UserInformation(String name, String phone, String email, String postalCode, String street, String level,
                           String room) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.postalCode = postalCode;
        this.street = street;
        this.level = level;
        this.room = room;
    }

}
