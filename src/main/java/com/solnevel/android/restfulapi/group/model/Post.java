/*
 * Carries one group post: content, media, counters, author, location, vote, cards, sharing data,
 * and the owning group and topic. A post starts empty, is copied from another post, or comes from
 * the full constructor, which insists on id and groupId. The fields are package-private, so
 * outside this package they are read only through the getters. Identity rests on the id alone,
 * because equals and hashCode ignore every other field.
 */
package com.solnevel.android.restfulapi.group.model;

import com.solnevel.android.restfulapi.common.model.DataModel;
import com.solnevel.android.restfulapi.common.model.Image;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.social.model.ShareContent;

import java.util.List;

import lombok.ToString;

@ToString
/**
 * 群组帖子数据
 */
public class Post extends DataModel{
    private static final long serialVersionUID = -8740264953257831897L;

    Integer id;
    Integer groupId;
    String content;
    List<Image> images;
    Integer praiseCount;
    Long createTime;
    User author;
    Boolean isPraise;
    Integer commentCount;
    Integer readCount;
    Location location;
    List<BusinessCard> cards;
    Vote vote;
    Integer level;
    List<Video> video;
    Boolean translatable;
    ShareContent shareInfo;
    Boolean anonymous;
    Group group;
    Integer mediaType;
    GroupTopic topic;

    /**
     * Leaves every field null, including id; posts built this way all compare equal to each other
     * and hash to 0.
     */
    public Post(){}
    /**
     * Checks id first, then groupId, and throws NullPointerException naming the first one missing
     * before any field is set. Every other argument may be null and is stored as given, lists
     * included, so the caller's list objects become this post's own.
     */
    public Post(Integer id, Integer groupId, String content, List<Image> images, Integer praiseCount, Long createTime, User author, Boolean isPraise, Integer commentCount, Integer readCount, Location location, List<BusinessCard> cards, Vote vote, Integer level, List<Video> video, Boolean translatable, ShareContent shareInfo, Boolean anonymous, Group group, Integer mediaType, GroupTopic topic) {
        if (id == null) {
            throw new NullPointerException("id");
        } else if (groupId == null) {
            throw new NullPointerException("groupId");
        } else {
            this.id = id;
            this.groupId = groupId;
            this.content = content;
            this.images = images;
            this.praiseCount = praiseCount;
            this.createTime = createTime;
            this.author = author;
            this.isPraise = isPraise;
            this.commentCount = commentCount;
            this.readCount = readCount;
            this.location = location;
            this.cards = cards;
            this.vote = vote;
            this.level = level;
            this.video = video;
            this.translatable = translatable;
            this.shareInfo = shareInfo;
            this.anonymous = anonymous;
            this.group = group;
            this.mediaType = mediaType;
            this.topic = topic;
        }
    }

    public Integer getId() {
        return id;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public String getContent() {
        return content;
    }

    public List<Image> getImages() {
        return images;
    }

    public Integer getPraiseCount() {
        return praiseCount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public User getAuthor() {
        return author;
    }

    public Boolean getIsPraise() {
        return isPraise;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public Integer getReadCount() {
        return readCount;
    }

    public Location getLocation() {
        return location;
    }

    public List<BusinessCard> getCards() {
        return cards;
    }

    public Vote getVote() {
        return vote;
    }

    public Integer getLevel() {
        return level;
    }

    public List<Video> getVideo() {
        return video;
    }

    public Boolean getTranslatable() {
        return translatable;
    }

    public ShareContent getShareInfo() {
        return shareInfo;
    }

    public Boolean getAnonymous() {
        return anonymous;
    }

    public Group getGroup() {
        return group;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public GroupTopic getTopic() {
        return topic;
    }


    /**
     * Makes a shallow copy: lists and nested objects such as author, vote and group are shared
     * with rhs, so changing the images list of one post shows in the other. Unlike the full
     * constructor, it does not reject a null id or groupId.
     */
    public Post(Post rhs) {
        this.id = rhs.id;
        this.groupId = rhs.groupId;
        this.content = rhs.content;
        this.images = rhs.images;
        this.praiseCount = rhs.praiseCount;
        this.createTime = rhs.createTime;
        this.author = rhs.author;
        this.isPraise = rhs.isPraise;
        this.commentCount = rhs.commentCount;
        this.readCount = rhs.readCount;
        this.location = rhs.location;
        this.cards = rhs.cards;
        this.vote = rhs.vote;
        this.level = rhs.level;
        this.video = rhs.video;
        this.translatable = rhs.translatable;
        this.shareInfo = rhs.shareInfo;
        this.anonymous = rhs.anonymous;
        this.group = rhs.group;
        this.mediaType = rhs.mediaType;
        this.topic = rhs.topic;

    }

    /**
     * Requires exactly the same class, so a subclass instance never equals a Post. Otherwise only
     * ids are compared: two posts with id 7 but different content are equal, and two posts whose
     * ids are both null are equal too.
     */
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(obj != null && this.getClass() == obj.getClass()) {
            Post other = (Post)obj;
            return this.id != null?this.id.equals(other.id):other.id == null;
        } else {
            return false;
        }
    }

    /**
     * Matches equals: id 7 hashes as Integer 7 does, and a null id gives 0.
     */
    public int hashCode() {
        return this.id != null?this.id.hashCode():0;
    }
}
