/*
 * Lazily builds one StorIOSQLite shared across the process. It is backed by InboxDatabaseHelper
 * and maps MyMessage and User to their own put, get and delete resolvers. Every caller after the
 * first receives the same instance.
 */
package com.solnevel.android.inbox.storage;

import android.content.Context;

import com.pushtorefresh.storio.sqlite.SQLiteTypeMapping;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.restfulapi.common.model.User;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.impl.DefaultStorIOSQLite;

public class InboxStorage {


    private static StorIOSQLite instance;

    public static StorIOSQLite getInstance(Context context) {

        // Only the first call's context reaches the database helper; contexts passed later are
        // ignored once the instance exists.
        if (instance == null) {

            instance =
                    DefaultStorIOSQLite.builder()
                            .sqliteOpenHelper(new InboxDatabaseHelper(context))
                            .addTypeMapping(MyMessage.class,
                                    SQLiteTypeMapping.builder()
                                            .putResolver(new MessagePutResolver())
                                            .getResolver(new MessageGetResolver())
                                            .deleteResolver(new MessageDeleteResolver())
                                            .build()
                            )
                            .addTypeMapping(User.class,
                                    SQLiteTypeMapping.builder()
                                            .putResolver(new UserPutResolver())
                                            .getResolver(new UserGetResolver())
                                            .deleteResolver(new UserDeleteResolver())
                                            .build()
                            )
                            .build();

        }
        return instance;
    }

}
