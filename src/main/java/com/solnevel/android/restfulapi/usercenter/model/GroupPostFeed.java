/*
 * Post in a group feed holding text, images, location, business cards and videos. Unlike the
 * Lombok-based models, its identity is only the id and group id pair, so two instances with
 * different content count as the same post in sets and maps.
 */
package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.group.model.BusinessCard;
import com.solnevel.android.restfulapi.group.model.Location;
import com.solnevel.android.restfulapi.group.model.Video;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@NoArgsConstructor
@ToString
public class GroupPostFeed extends DataModel {

    private static final long serialVersionUID = -5157101731480859587L;

    /**
     * These fields are package-private and have no setters, so they are filled only through
     * constructors or within this package.
     */
    Integer id;
    Integer groupId;
    String groupName;
    String content;
    List<Image> images;
    Long createTime;
    Location location;
    List<BusinessCard> cards;

    /**
     * Because this getter is written by hand, Lombok does not generate one for video. It returns
     * the stored list itself, not a copy.
     */
    public List<Video> getVideo() {
        return video;
    }

    List<Video> video;


    /**
     * Builds a feed that carries only its identity, with all other fields null. Such a feed is
     * still equal to any fully populated feed with the same id and groupId.
     */
    public GroupPostFeed(Integer id, Integer groupId) {
        this.id = id;
        this.groupId = groupId;
    }

    /**
     * This is a shallow copy: the images, cards and video lists and the location are shared with
     * other.
     */
    public GroupPostFeed(GroupPostFeed other) {
        id = other.id;
        groupId = other.groupId;
        groupName = other.groupName;
        content = other.content;
        images = other.images;
        createTime = other.createTime;
        location = other.location;
        cards = other.cards;
        video = other.video;
    }

    // Two feeds are equal when their id and group id match.
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // The exact-class check means an instance of a subclass is never equal to a GroupPostFeed.
        if (obj == null || getClass() != obj.getClass()) return false;
        GroupPostFeed instance = (GroupPostFeed) obj;
        if (!id.equals(instance.id) || !groupId.equals(instance.groupId)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Null ids hash as 0. For example, id 5 and groupId 7 give 31 * 5 + 7 = 162, since
        // Integer.hashCode returns the value itself.
        int result = id == null ? 0 : id.hashCode();
        return 31 * result + (groupId == null ? 0 : groupId.hashCode());
    }

    public GroupPostFeed(Integer id, Integer groupId, String groupName, String content, List<Image> images, Long createTime, Location location, List<BusinessCard> cards, List<Video> video) {
        this.id = id;
        this.groupId = groupId;
        this.groupName = groupName;
        this.content = content;
        this.images = images;
        this.createTime = createTime;
        this.location = location;
        this.cards = cards;
        this.video = video;
    }
}
