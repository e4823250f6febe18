package com.solnevel.android.inbox.storage;

import com.solnevel.android.inbox.model.MyMessage;

public class MessageDeleteResolver extends com.pushtorefresh.storio.c.b.a.a_2<MyMessage> {

    @Override
    protected com.pushtorefresh.storio.c.c.a_2 a(MyMessage myMessage) {
        // Matches the row by its local _id from getDbId, not by server_id, so the message must
        // come from a stored row.
        return com.pushtorefresh.storio.c.c.a_2.d()
                .a("messages")
                .a("_id = ?")
                .a(myMessage.getDbId())
                .a();
    }
}
