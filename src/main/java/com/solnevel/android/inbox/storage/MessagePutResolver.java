package com.solnevel.android.inbox.storage;

import android.content.ContentValues;

import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.restfulapi.common.model.User;
import com.pushtorefresh.storio.c.c.b_2;
import com.pushtorefresh.storio.c.c.e;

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

    /**
     * The three builders are index-aligned: entry 0 is the message and entry 1 is the sender. They
     * must add entries in the same order and under the same sender check, or rows get paired with
     * the wrong values.
     */
    protected ArrayList<b_2> buildQueries(MyMessage object) {

        ArrayList<b_2> queryList = new ArrayList<>();

        b_2 query = b_2.c()
                .a("messages")
                .a();

        queryList.add(query);

        if (object.getSender()!=null) {

            query = b_2.c()
                    .a("users")
                    .a();

            queryList.add(query);
        }

        return queryList;
    }

    protected ArrayList<e> buildDeleteQueries(MyMessage object) {

        ArrayList<e> queryList = new ArrayList<>();

        e deleteQuery;
        // When a local UUID is set, the existing row is matched by it; otherwise it is matched by
        // server_id.
        if (object.getLocalUUID() == null) {

            deleteQuery = e.d()

                    .a("messages")

                    .a("server_id=?")

                    .a(object.getId())

                    .a();

        } else {

            deleteQuery = e.d()

                    .a("messages")

                    .a("local_uuid=?")

                    .a(new Object[]{object.getLocalUUID()})

                    .a();

        }

        queryList.add(deleteQuery);

        // Matched by sender id, so putting a message rewrites an existing users row rather than
        // adding a second one.
        if (object.getSender()!=null) {

            deleteQuery = e.d()

                    .a("users")

                    .a("_id = ?")

                    .a(object.getSender().getId())

                    .a();

            queryList.add(deleteQuery);

        }

        return queryList;
    }

    protected ArrayList<ContentValues> buildContentValues(MyMessage object) {

        ArrayList<ContentValues> contentValuesList = new ArrayList<>();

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
     * Both tables are always reported, even for a message with no sender.
     */
    @Override
    protected Set<String> getAffectedTables() {
        Set<String> tables = new HashSet<>();
        tables.add("messages");
        tables.add("users");

        return tables;
    }
}
