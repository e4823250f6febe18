/*
 * Deletes one messages row by its local primary key _id, taken from getDbId. The server id and the
 * local UUID play no part in the match.
 */
package com.solnevel.android.inbox.storage;

import com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver;
import com.pushtorefresh.storio.sqlite.queries.DeleteQuery;
import com.solnevel.android.inbox.model.MyMessage;

public class MessageDeleteResolver extends DefaultDeleteResolver<MyMessage> {

    @Override
    protected DeleteQuery mapToDeleteQuery(MyMessage myMessage) {
        return DeleteQuery.builder()
                .table("messages")
                .where("_id = ?")
                .whereArgs(myMessage.getDbId())
                .build();
    }
}
