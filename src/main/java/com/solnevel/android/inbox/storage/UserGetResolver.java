/*
 * Maps a users row into a User for plain User gets. It extends the library's DefaultGetResolver
 * rather than BaseGetResolver, so it keeps no StorIOSQLite and runs no follow-up queries.
 */
package com.solnevel.android.inbox.storage;

import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.operations.get.DefaultGetResolver;
import com.solnevel.android.restfulapi.common.model.User;

public class UserGetResolver extends DefaultGetResolver {

    @Override
    public Object mapFromCursor(Cursor cursor) {
        return mapCursor(cursor);
    }

    /**
     * Reads all twelve users columns, is_me included, so the query must select every column.
     * getColumnIndex gives -1 for an absent column, and the read then fails.
     */
    public User mapCursor(Cursor cursor) {

        User user = new User();
        user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        user.setName(cursor.getString(cursor.getColumnIndex("name")));
        user.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
        user.setAge(cursor.getInt(cursor.getColumnIndex("age")));
        user.setCountryCode(cursor.getInt(cursor.getColumnIndex("country_code")));
        user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        user.setCea(cursor.getString(cursor.getColumnIndex("cea")));
        user.setLicenceNo(cursor.getString(cursor.getColumnIndex("licence_number")));
        user.setAgency(cursor.getString(cursor.getColumnIndex("agency")));
        user.setIsMe(cursor.getInt(cursor.getColumnIndex("is_me")));

        return user;
    }
}
