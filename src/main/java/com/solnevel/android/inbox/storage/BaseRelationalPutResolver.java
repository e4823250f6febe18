package com.solnevel.android.inbox.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.pushtorefresh.storio.c.c_2;

import java.util.ArrayList;
import java.util.Set;

/**
 * Puts one object spread over several rows. Each subclass list is index-aligned, and entry i of
 * every list describes the same row.
 */
public abstract class BaseRelationalPutResolver<T> extends com.pushtorefresh.storio.c.b.d.d<T> {

    @Override
    public com.pushtorefresh.storio.c.b.d.e b(c_2 storIO, T object) {
        // The loop runs over deleteQueries, so queries and getContentValues must return at least
        // as many entries.
        final ArrayList<com.pushtorefresh.storio.c.c.e> deleteQueries = getDeleteQueries(object);
        final ArrayList<com.pushtorefresh.storio.c.c.b_2> queries = getQueries(object);

        // For Put Results
        final ArrayList<com.pushtorefresh.storio.c.b.d.e> putResults = new ArrayList<>(deleteQueries.size());

        storIO.e().a();
        try {

            beforePut(storIO, object);

            final ArrayList<ContentValues> contentValuesList = getContentValues(object);

            for (int i = 0; i  < deleteQueries.size(); i++) {

                com.pushtorefresh.storio.c.c.e deleteQuery = deleteQueries.get(i);
                // Look up existing rows matching this query
                Cursor cursor = null;
                // The delete query's table, where clause and args are reused as a select, so the
                // existence check matches exactly the rows the update would touch.
                cursor = storIO.e().a(
                        com.pushtorefresh.storio.c.c.c.j().a(deleteQuery.a())
                                .a(com.pushtorefresh.storio.a.d.b(deleteQuery.b()))
                                .a((Object[]) com.pushtorefresh.storio.a.d.b(deleteQuery.c()))
                                .a()
                );


                try {

                    // With a count of zero, insert query i is used; otherwise delete query i
                    // supplies the update's match.
                    if (cursor.getCount() == 0) {
                        com.pushtorefresh.storio.c.c.b_2 query = queries.get(i);
                        // No matching row yet: insert
                        putResults.add(i, com.pushtorefresh.storio.c.b.d.e.a(
                                storIO.e().a(query, contentValuesList.get(i)), query.a()));

                    } else {
                        // Matching row exists: update
                        putResults.add(i, com.pushtorefresh.storio.c.b.d.e.a(
                                storIO.e().a(deleteQuery, contentValuesList.get(i)), deleteQuery.a()));
                    }

                } finally {
                    cursor.close();
                }

            }

            storIO.e().b();

            // Skipped when getAffectedTables returns null or an empty set, which is the default.
            if (getAffectedTables() != null && getAffectedTables().size() > 0) {

                storIO.e().a(com.pushtorefresh.storio.c.a_2.a(getAffectedTables()));

            }

            // Only the result for the first (main) object is returned
            return putResults.get(0);

        } catch (Exception e1) {
            // Any failure, including one in beforePut, is logged and turned into a null result, so
            // callers must handle null.
            e1.printStackTrace();
            a.a.a_2.c("!!!put relational object failed : \n" + e1.getMessage());
            return null;
        } finally {
            storIO.e().c();
        }

    }

    /**
     * Hook that runs before the content values are built; empty by default.
     */
    protected void beforePut(c_2 storIO, T object){

    }

    protected abstract ArrayList<ContentValues> getContentValues(T object);
    protected abstract ArrayList<com.pushtorefresh.storio.c.c.e> getDeleteQueries(T object);
    protected abstract ArrayList<com.pushtorefresh.storio.c.c.b_2> getQueries(T object);

    protected Set<String> getAffectedTables() {
        return null;
    }

}
