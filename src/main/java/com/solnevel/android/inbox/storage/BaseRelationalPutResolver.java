/*
 * Writes one object as several related rows in one transaction. A subclass supplies three
 * index-aligned lists, where entry i of the update queries, the insert queries and the content
 * values all describe the same row. For each entry, a select over the update query's match decides
 * between insert and update. Table change notifications go out after the transaction is marked
 * successful.
 */
package com.solnevel.android.inbox.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.pushtorefresh.storio.internal.InternalQueries;
import com.pushtorefresh.storio.sqlite.Changes;
import com.pushtorefresh.storio.sqlite.StorIOSQLite;
import com.pushtorefresh.storio.sqlite.operations.put.PutResolver;
import com.pushtorefresh.storio.sqlite.operations.put.PutResult;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.Query;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

import java.util.ArrayList;
import java.util.Set;
import timber.log.Timber;

public abstract class BaseRelationalPutResolver<T> extends PutResolver<T> {

    @Override
    public PutResult performPut(StorIOSQLite storIO, T object) {
        // The insert and content value lists must be at least as long as this list, since the loop
        // indexes all three with the same i. This list must be non-empty for a result at index 0
        // to exist.
        final ArrayList<UpdateQuery> deleteQueries = getDeleteQueries(object);
        final ArrayList<InsertQuery> queries = getQueries(object);

        // For Put Results
        final ArrayList<PutResult> putResults = new ArrayList<>(deleteQueries.size());

        storIO.lowLevel().beginTransaction();
        try {

            // The hook runs inside the transaction and before content values are built, so its
            // writes commit or roll back together with the rows.
            beforePut(storIO, object);

            final ArrayList<ContentValues> contentValuesList = getContentValues(object);

            for (int i = 0; i  < deleteQueries.size(); i++) {

                UpdateQuery deleteQuery = deleteQueries.get(i);
                // Look up existing rows matching this query
                // The delete query's table, where clause and args are reused as a select, so the
                // existence check matches exactly the rows the update would touch.
                Cursor cursor = storIO.lowLevel().query(
                        Query.builder().table(deleteQuery.table())
                                .where(InternalQueries.nullableString(deleteQuery.where()))
                                .whereArgs((Object[]) InternalQueries.nullableArrayOfStringsFromListOfStrings(deleteQuery.whereArgs()))
                                .build()
                );


                try {

                    // Example: a message with a sender gives two entries. If the message row
                    // exists but the sender does not, entry 0 is updated and entry 1 is inserted.
                    if (cursor.getCount() == 0) {
                        InsertQuery query = queries.get(i);
                        // No matching row yet: insert
                        putResults.add(i, PutResult.newInsertResult(
                                storIO.lowLevel().insert(query, contentValuesList.get(i)), query.table()));

                    } else {
                        // Matching row exists: update
                        putResults.add(i, PutResult.newUpdateResult(
                                storIO.lowLevel().update(deleteQuery, contentValuesList.get(i)), deleteQuery.table()));
                    }

                } finally {
                    cursor.close();
                }

            }

            storIO.lowLevel().setTransactionSuccessful();

            // Notification happens after setTransactionSuccessful but before endTransaction. With
            // the default null set, nothing is sent.
            if (getAffectedTables() != null && getAffectedTables().size() > 0) {

                storIO.lowLevel().notifyAboutChanges(Changes.newInstance(getAffectedTables()));

            }

            // Only the result for the first (main) object is returned
            return putResults.get(0);

        } catch (Exception e1) {
            e1.printStackTrace();
            Timber.e("!!!put relational object failed : \n" + e1.getMessage());
            // A failure skips setTransactionSuccessful, so endTransaction below rolls back every
            // row written so far, and the caller gets null instead of a result.
            return null;
        } finally {
            storIO.lowLevel().endTransaction();
        }

    }

    protected void beforePut(StorIOSQLite storIO, T object){

    }

    protected abstract ArrayList<ContentValues> getContentValues(T object);
    protected abstract ArrayList<UpdateQuery> getDeleteQueries(T object);
    protected abstract ArrayList<InsertQuery> getQueries(T object);

    protected Set<String> getAffectedTables() {
        return null;
    }

}
