/*
 * Tells the library's DefaultPutResolver how to store one User. The update query matches the users
 * row by _id, the insert query targets users, and the content values come from toContentValues.
 * The library uses the update query's match to choose between updating the existing row and
 * inserting a new one.
 */
package com.solnevel.android.inbox.storage;

import android.content.ContentValues;

import com.pushtorefresh.storio.sqlite.operations.put.DefaultPutResolver;
import com.solnevel.android.restfulapi.common.model.User;
import com.pushtorefresh.storio.sqlite.queries.InsertQuery;
import com.pushtorefresh.storio.sqlite.queries.UpdateQuery;

public class UserPutResolver extends DefaultPutResolver {

    @Override
    protected InsertQuery mapToInsertQuery(Object object) {

        return buildTableQuery((User) object);

    }

    /**
     * The insert query carries only the table; the row's _id comes from the content values.
     */
    protected InsertQuery buildTableQuery(User object) {

        return InsertQuery.builder()
                .table("users")
                .build();
    }

    @Override
    public ContentValues mapToContentValues(Object object) {

        return toContentValues((User) object);

    }

    @Override
    protected UpdateQuery mapToUpdateQuery(Object object) {

        return buildDeleteQuery((User) object);
    }

    protected UpdateQuery buildDeleteQuery(User object) {

        return UpdateQuery.builder()
                .table("users")
                .where("_id = ?")
                .whereArgs(object.getId())
                .build();
    }

    /**
     * _id is always written, so an inserted user keeps its own id as the primary key. Every other
     * column is put only when non-null, so an update keeps existing values for null fields.
     * Example: a User with only id and name set updates just the name on an existing row.
     */
    public ContentValues toContentValues(User user) {

        ContentValues contentValues = new ContentValues();

        contentValues.put("_id", user.getId());

        if (user.getName() != null) {
            contentValues.put("name", user.getName());
        }

        if (user.getGender() != null) {
            contentValues.put("gender", user.getGender());
        }

        if (user.getAge()!=null) {
            contentValues.put("age", user.getAge());
        }

        if (user.getCountryCode()!=null) {
            contentValues.put("country_code", user.getCountryCode());
        }

        if (user.getPhone()!=null) {
            contentValues.put("phone", user.getPhone());
        }

        if (user.getEmail() != null) {
            contentValues.put("email", user.getEmail());
        }

        if (user.getAvatar()!=null) {
            contentValues.put("avatar", user.getAvatar());
        }

        if (user.getCea()!=null) {
            contentValues.put("cea", user.getCea());
        }

        if(user.getLicenceNo()!=null) {
            contentValues.put("licence_number", user.getLicenceNo());
        }

        if (user.getAgency()!=null) {
            contentValues.put("agency", user.getAgency());
        }

        if (user.getIsMe()!=null) {
            contentValues.put("is_me", user.getIsMe());
        }


        return contentValues;
    }

}
