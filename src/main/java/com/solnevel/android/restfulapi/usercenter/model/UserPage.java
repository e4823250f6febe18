package com.solnevel.android.restfulapi.usercenter.model;

import com.solnevel.android.restfulapi.common.model.DataModel;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user's home page: the profile, their posts and groups, and the feed.
 */
@Data
@NoArgsConstructor
public class UserPage extends DataModel {
    private static final long serialVersionUID = 1L;

    private UserInfo user;
    private List<MyPost> myPosts;
    private List<JoinedGroup> joinedGroups;
    private List<UserFeed> feeds;

    public boolean hasUser() {
        return user != null;
    }
}
