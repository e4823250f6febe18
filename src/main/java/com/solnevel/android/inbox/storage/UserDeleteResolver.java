package com.solnevel.android.inbox.storage;

import com.solnevel.android.restfulapi.common.model.User;

public class UserDeleteResolver extends com.pushtorefresh.storio.c.b.a.a_2<User> {

    @Override
    protected com.pushtorefresh.storio.c.c.a_2 a(User user) {
        // Matches the users row by _id, which the put paths fill with the user's own id.
        return com.pushtorefresh.storio.c.c.a_2.d()
                .a("users")
                .a("_id = ?")
                .a(user.getId())
                .a();
    }
}
