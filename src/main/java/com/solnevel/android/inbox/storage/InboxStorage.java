package com.solnevel.android.inbox.storage;

import android.content.Context;

import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.restfulapi.common.model.User;
import com.pushtorefresh.storio.c.c_2;

public class InboxStorage {


    /**
     * Built on the first getInstance call and reused for the rest of the process.
     */
    private static c_2 instance;

    public static c_2 getInstance(Context context) {

        if (instance == null) {

            // Only the first caller's context reaches the helper; later calls ignore their
            // argument. MyMessage and User are each paired with their put, get and delete
            // resolvers.
            instance =
                    com.pushtorefresh.storio.c.a.b_2.g()
                            .a(new InboxDatabaseHelper(context))
                            .a(MyMessage.class,
                                    com.pushtorefresh.storio.c.b_2.c()
                                            .a(new MessagePutResolver())
                                            .a(new MessageGetResolver())
                                            .a(new MessageDeleteResolver())
                                            .a()
                            )
                            .a(User.class,
                                    com.pushtorefresh.storio.c.b_2.c()
                                            .a(new UserPutResolver())
                                            .a(new UserGetResolver())
                                            .a(new UserDeleteResolver())
                                            .a()
                            )
                            .a();

        }
        return instance;
    }

}
