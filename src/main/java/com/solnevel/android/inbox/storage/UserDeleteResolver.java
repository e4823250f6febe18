package com.solnevel.android.inbox.storage;

import com.solnevel.android.restfulapi.common.model.User;

public class UserDeleteResolver extends com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver<User> {

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.DeleteQuery mapToDeleteQuery(User user) {
        // Matches the users row by _id, which the put paths fill with the user's own id.
        return com.pushtorefresh.storio.sqlite.queries.DeleteQuery.builder()
                .table("users")
                .where("_id = ?")
                .whereArgs(user.getId())
                .build();
    }
}
