/*
 * Describes a group topic with name, images, description and members, with Lombok-generated
 * accessors. The all-fields constructor stores the given lists as they are, so later changes to
 * them show through the topic.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.property.model.SimpleDataModel;

import java.util.List;

import lombok.Data;

@Data
public class GroupTopic extends SimpleDataModel {
    /**
     * Nullable like every field here; the no-argument constructor leaves all seven fields null.
     */
    private Integer id;
    private String name;
    private List<Image> images;
    private Long createTime;
    private String description;
    private Integer memberCount;
    private List<Member> members;

    public GroupTopic() {

    }

    public GroupTopic(Integer id, String name, List<Image> images, Long createTime, String description, Integer memberCount, List<Member> members) {
        this.id = id;
        this.name = name;
        this.images = images;
        this.createTime = createTime;
        this.description = description;
        this.memberCount = memberCount;
        this.members = members;
    }
}
