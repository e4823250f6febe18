/*
 * Describes a group, with Lombok-generated accessors, equals, hashCode and toString. The full
 * constructor rejects a null id, while the no-argument and copy constructors do not check it. The
 * copy constructor takes over every field by reference, so images, members, category, creator and
 * location are shared with the source group.
 */
package com.solnevel.android.restfulapi.group.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.property.model.SimpleDataModel;

import java.util.List;

import lombok.Data;

@Data
public class Group extends SimpleDataModel {
    private static final long serialVersionUID = -5731928894804053312L;
    Integer id;
    /**
     * Primitive int, so it reads 0 when never set, unlike the nullable Integer fields.
     */
    int categoryType;
    String name;
    Long createTime;
    List<Image> images;
    String description;
    Integer postUpdateQuantity;
    Boolean isMine;
    Integer memberCount;
    Integer postsCount;
    Category category;
    Boolean anonymous;
    List<Member> members;
    Boolean joined;
    Member creator;
    /**
     * Ignored by Jackson, so it stays false after a group is read from JSON and only a constructor
     * or setter can change it.
     */
    @JsonIgnore boolean autoJoin;
    Location location;
    boolean ageLimit;


    public Group() {

    }

    public Group(Integer id, int categoryType, String name, Long createTime, List<Image> images, String description, Integer postUpdateQuantity, Boolean isMine, Integer memberCount, Integer postsCount, Category category, Boolean anonymous, List<Member> members, Boolean joined, Member creator, boolean autoJoin, Location location, boolean ageLimit) {
        // Only this constructor enforces a non-null id; passing null fails with a
        // NullPointerException naming "id" before any field is set.
        if (id == null) throw new NullPointerException("id");

        this.id = id;
        this.categoryType = categoryType;
        this.name = name;
        this.createTime = createTime;
        this.images = images;
        this.description = description;
        this.postUpdateQuantity = postUpdateQuantity;
        this.isMine = isMine;
        this.memberCount = memberCount;
        this.postsCount = postsCount;
        this.category = category;
        this.anonymous = anonymous;
        this.members = members;
        this.joined = joined;
        this.creator = creator;
        this.autoJoin = autoJoin;
        this.location = location;
        this.ageLimit = ageLimit;
    }



    /**
     * No null check on group.id, so copying a group made by the no-argument constructor yields a
     * copy whose id is null.
     */
    public Group(Group group) {
        this.id = group.id;
        this.name = group.name;
        this.createTime = group.createTime;
        this.images = group.images;
        this.description = group.description;
        this.postUpdateQuantity = group.postUpdateQuantity;
        this.isMine = group.isMine;
        this.memberCount = group.memberCount;
        this.postsCount = group.postsCount;
        this.category = group.category;
        this.anonymous = group.anonymous;
        this.members = group.members;
        this.joined = group.joined;
        this.creator = group.creator;
        this.autoJoin = group.autoJoin;
        this.location = group.location;
        this.ageLimit = group.ageLimit;
        this.categoryType = group.categoryType;
    }
}
