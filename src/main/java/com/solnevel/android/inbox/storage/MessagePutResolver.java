/*
 * Supplies BaseRelationalPutResolver with the rows for a message and its sender. Entry 0 of each
 * list is the messages row. Entry 1, present only when the sender is not null, is the users row,
 * so all three builders must add entries in the same order and under the same condition.
 */
package com.solnevel.android.inbox.storage;

import android.content.ContentValues;

import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.restfulapi.common.model.User;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MessagePutResolver extends BaseRelationalPutResolver {

    @Override
    protected ArrayList getContentValues(Object object) {

        return buildContentValues((MyMessage) object);

    }

    @Override
    protected ArrayList getDeleteQueries(Object object) {

        return buildDeleteQueries((MyMessage) object);
    }

    @Override
    protected ArrayList getQueries(Object object) {

        return buildQueries((MyMessage) object);

    }

    protected ArrayList<InsertQuery> buildQueries(MyMessage object) {

        ArrayList<InsertQuery> queryList = new ArrayList<>();

        InsertQuery query = InsertQuery.builder()
                .table("messages")
                .build();

        queryList.add(query);

        if (object.getSender()!=null) {

            query = InsertQuery.builder()
                    .table("users")
                    .build();

            queryList.add(query);
        }

        return queryList;
    }

    protected ArrayList<UpdateQuery> buildDeleteQueries(MyMessage object) {

        ArrayList<UpdateQuery> queryList = new ArrayList<>();

        UpdateQuery deleteQuery;
        // A message that carries a local UUID is matched on local_uuid, otherwise on server_id. So
        // a message with a UUID updates the row holding that UUID even when its server id differs
        // from the stored one.
        if (object.getLocalUUID() == null) {

            deleteQuery = UpdateQuery.builder()

                    .table("messages")

                    .where("server_id=?")

                    .whereArgs(object.getId())

                    .build();

        } else {

            deleteQuery = UpdateQuery.builder()

                    .table("messages")

                    .where("local_uuid=?")

                    .whereArgs(object.getLocalUUID())

                    .build();

        }

        queryList.add(deleteQuery);

        if (object.getSender()!=null) {

            // Example: sender id 7 makes entry 1 check users where _id = 7, updating that user if
            // present and inserting it otherwise.
            deleteQuery = UpdateQuery.builder()

                    .table("users")

                    .where("_id = ?")

                    .whereArgs(object.getSender().getId())

                    .build();

            queryList.add(deleteQuery);

        }

        return queryList;
    }

    protected ArrayList<ContentValues> buildContentValues(MyMessage object) {

        ArrayList<ContentValues> contentValuesList = new ArrayList<>();

        // Content values come from MessageTable and UserTable, not from UserPutResolver, so the
        // sender row is written with every user column, nulls included.
        ContentValues messageContentValues = MessageTable.toContentValues(object);
        contentValuesList.add(messageContentValues);

        User user = object.getSender();
        if (user!=null) {

            ContentValues userContentValues = UserTable.toContentValues(user);
            contentValuesList.add(userContentValues);
        }


        return contentValuesList;

    }

    /**
     * Both tables are notified on every message put, even when the message has no sender and users
     * was not written.
     */
    @Override
    protected Set<String> getAffectedTables() {
        Set<String> tables = new HashSet<>();
        tables.add("messages");
        tables.add("users");

        return tables;
    }
}
