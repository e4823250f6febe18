package com.solnevel.android.inbox.storage;

import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.queries.Query;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.restfulapi.common.model.User;

/**
 * Maps a messages row to a MyMessage. When the row names a sender, it fills that sender from the
 * users table, using the StorIOSQLite kept by BaseGetResolver.
 */
public class MessageGetResolver extends BaseGetResolver {

    @Override
    public Object mapFromCursor(Cursor cursor) {
        return mapCursor(cursor);
    }

    public MyMessage mapCursor(Cursor cursor) {

        MyMessage message = MessageTable.fromCursor(cursor);

        Cursor senderCursor = null;
        try {
            // A sender id of 0 or less skips the lookup. If no users row exists for the id, or the
            // lookup throws, the message keeps a sender holding only its id. The exception is
            // printed, not rethrown.
            if (message.getSender().getId() > 0) {

                Query query = Query.builder()
                        .table("users")
                        .where("_id=" + message.getSender().getId())
                        .build();

                senderCursor = storIO.lowLevel().query(query);

                if (senderCursor.getCount() > 0 && senderCursor.moveToFirst()) {

                    User sender = UserTable.fromCursor(senderCursor);

                    message.setSender(sender);
                }

            }
        } catch(Exception e) {

            e.printStackTrace();

        } finally {

            if (senderCursor != null && !senderCursor.isClosed())  senderCursor.close();

        }

        return message;
    }



}
