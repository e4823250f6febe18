package com.solnevel.android.inbox.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InboxDatabaseHelper extends SQLiteOpenHelper {

    public InboxDatabaseHelper(Context context) {

        // Database "solnevel_inbox" at schema version 16. Raising the version runs onUpgrade, which
        // discards all stored messages and users.
        super(context, "solnevel_inbox", null, 16);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(MessageTable.createTable());

        db.execSQL(UserTable.createTable());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drops and recreates both tables, discarding stored data
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL( MessageTable.createTable() );

        db.execSQL("DROP TABLE IF EXISTS users");
        db.execSQL(UserTable.createTable());

    }
}
