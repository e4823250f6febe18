/*
 * Base for get resolvers that run plain and raw queries through the low-level API and keep the
 * StorIOSQLite from the latest call, so subclasses can query again while mapping rows.
 */
package com.solnevel.android.inbox.storage;

import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.get.GetResolver;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.pushtorefresh.storio.sqlite.queries.RawQuery;

public abstract class BaseGetResolver<T> extends GetResolver<T> {

    /**
     * Stays null until the first performGet; each later call replaces it.
     */
    protected StorIOSQLite storIO;

    @Override
    public Cursor performGet(StorIOSQLite storIO, RawQuery rawQuery) {

        this.storIO = storIO;
        return storIO.lowLevel().rawQuery(rawQuery);

    }

    @Override
    public Cursor performGet(StorIOSQLite storIO, Query query) {

        this.storIO = storIO;
        return storIO.lowLevel().query(query);

    }

}
