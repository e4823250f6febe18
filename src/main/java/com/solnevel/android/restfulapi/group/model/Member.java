/*
 * Short member summary with id, name and avatar, built on SimpleDataModel; Lombok supplies
 * getters, both constructors and equality over these three fields only.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.property.model.SimpleDataModel;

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
public class Member extends SimpleDataModel {
    Integer id;
    String name ;
    String avatar;

    // Field-by-field copy of rhs.
    public Member(Member rhs) {
        this.id = rhs.id;
        this.name = rhs.name;
        this.avatar = rhs.avatar;
    }
}
