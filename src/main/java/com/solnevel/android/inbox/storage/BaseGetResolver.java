package com.solnevel.android.inbox.storage;

import android.database.Cursor;

import com.pushtorefresh.storio.c.c_2;

public abstract class BaseGetResolver<T> extends com.pushtorefresh.storio.c.b.c.b_2<T> {

    /**
     * Holds the storIO from the last query run through this resolver, so subclasses such as
     * MessageGetResolver can make follow-up lookups.
     */
    protected c_2 storIO;

    @Override
    public Cursor a(c_2 storIO, com.pushtorefresh.storio.c.c.d rawQuery) {

        this.storIO = storIO;
        return storIO.e().b(rawQuery);

    }

    @Override
    public Cursor a(c_2 storIO, com.pushtorefresh.storio.c.c.c query) {

        this.storIO = storIO;
        return storIO.e().a(query);

    }

}
