package com.solnevel.android.inbox.storage;

import android.content.ContentValues;

import com.solnevel.android.restfulapi.common.model.User;
import com.pushtorefresh.storio.c.c.b_2;
import com.pushtorefresh.storio.c.c.e;

/**
 * Single-row put for User, keyed by _id.
 */
public class UserPutResolver extends com.pushtorefresh.storio.c.b.d.a_2 {

    @Override
    protected b_2 c(Object object) {

        return buildTableQuery((User) object);

    }

    protected b_2 buildTableQuery(User object) {

        return b_2.c()
                .a("users")
                .a();
    }

    @Override
    public ContentValues a(Object object) {

        return toContentValues((User) object);

    }

    @Override
    protected e b(Object object) {

        return buildDeleteQuery((User) object);
    }

    /**
     * The existing row is found by _id equal to the user id, and the same id is written into _id,
     * so the key never changes on update.
     */
    protected e buildDeleteQuery(User object) {

        return e.d()
                .a("users")
                .a("_id = ?")
                .a(object.getId())
                .a();
    }

    /**
     * _id is always written. Other columns are written only when non-null, so putting a partial
     * User leaves its missing fields as stored. UserTable.toContentValues writes every column,
     * nulls included.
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
