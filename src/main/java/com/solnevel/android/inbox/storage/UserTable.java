/*
 * Converts between User and the users table and holds its schema. MessagePutResolver and
 * MessageGetResolver use it for message senders.
 */
package com.solnevel.android.inbox.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.queries.Query;
import com.solnevel.android.restfulapi.common.model.User;

public class UserTable {

    /**
     * Select-all query over users, with no filter.
     */
    public static final Query query = Query.builder()
            .table("users")
            .build();


    /**
     * Every column is put, nulls included, so updating a sender through MessagePutResolver writes
     * NULL wherever the User has no value. Example: a sender with id 7 and only a name set leaves
     * phone, email and the other columns NULL in row 7.
     */
    public static ContentValues toContentValues(User user) {

        ContentValues contentValues = new ContentValues(20);

        contentValues.put("phone", user.getPhone());
        contentValues.put("cea", user.getCea());
        contentValues.put("agency", user.getAgency());
        contentValues.put("avatar", user.getAvatar());
        contentValues.put("country_code", user.getCountryCode());
        contentValues.put("_id", user.getId());
        contentValues.put("email", user.getEmail());
        contentValues.put("name", user.getName());
        contentValues.put("is_me", user.getIsMe());
        contentValues.put("age", user.getAge());
        contentValues.put("gender", user.getGender());
        contentValues.put("licence_number", user.getLicenceNo());

        return contentValues;
    }


    /**
     * Reads eleven of the twelve columns. is_me is not read, so the User keeps whatever value new
     * User() gives it.
     */
    public static User fromCursor(Cursor cursor) {

        User user = new User();

        user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
        user.setCea(cursor.getString(cursor.getColumnIndex("cea")));
        user.setAgency(cursor.getString(cursor.getColumnIndex("agency")));
        user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        user.setCountryCode(cursor.getInt(cursor.getColumnIndex("country_code")));
        user.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        user.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        user.setName(cursor.getString(cursor.getColumnIndex("name")));
        user.setAge(cursor.getInt(cursor.getColumnIndex("age")));
        user.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
        user.setLicenceNo(cursor.getString(cursor.getColumnIndex("licence_number")));

        return user;
    }

    /**
     * Only _id is NOT NULL, so a users row can be inserted with just its id, as happens for a
     * sender known only by id.
     */
    public static String createTable() {
        return "CREATE TABLE users"
                + "("
                + "_id INTEGER NOT NULL PRIMARY KEY, "
                + "name TEXT, "
                + "gender INTEGER, "
                + "age INTEGER, "
                + "country_code INTEGER, "
                + "phone TEXT, "
                + "email TEXT, "
                + "avatar TEXT, "
                + "cea TEXT, "
                + "licence_number TEXT, "
                + "agency TEXT,"
                + "is_me INTEGER"
                + ");";
    }

}
