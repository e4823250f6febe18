/*
 * Deletes the users row whose _id equals the user's id. Messages whose sender_id points at that
 * user stay in place, since the schema declares no link between the tables.
 */
package com.solnevel.android.inbox.storage;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.solnevel.android.restfulapi.common.model.User;

public class UserDeleteResolver extends DefaultDeleteResolver<User> {

    @Override
    protected DeleteQuery mapToDeleteQuery(User user) {
        return DeleteQuery.builder()
                .table("users")
                .where("_id = ?")
                .whereArgs(user.getId())
                .build();
    }
}
