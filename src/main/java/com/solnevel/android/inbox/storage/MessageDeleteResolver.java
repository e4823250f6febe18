package com.solnevel.android.inbox.storage;

import com.solnevel.android.inbox.model.MyMessage;

public class MessageDeleteResolver extends com.pushtorefresh.storio.sqlite.operations.delete.DefaultDeleteResolver<MyMessage> {

    @Override
    protected com.pushtorefresh.storio.sqlite.queries.DeleteQuery mapToDeleteQuery(MyMessage myMessage) {
        // Matches the row by its local _id from getDbId, not by server_id, so the message must
        // come from a stored row.
        return com.pushtorefresh.storio.sqlite.queries.DeleteQuery.builder()
                .table("messages")
                .where("_id = ?")
                .whereArgs(myMessage.getDbId())
                .build();
    }
}
