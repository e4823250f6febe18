/*
 * Converts between MyMessage and the messages table. It reads a row into a Message wrapped by
 * MyMessage, builds ContentValues for writing, and supplies the CREATE TABLE statement and a
 * select-all query used alongside MessageGetResolver and MessagePutResolver.
 */
package com.solnevel.android.inbox.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.pushtorefresh.storio.sqlite.queries.Query;
import com.solnevel.android.inbox.model.MyMessage;
import com.solnevel.android.inbox.model.MyMessageContent;
import com.solnevel.android.restfulapi.common.model.User;
import com.solnevel.android.restfulapi.conversation.model.Message;
import com.solnevel.android.inbox.util.JsonUtils;

public class MessageTable {

    /**
     * Select-all query over messages, with no filter or ordering.
     */
    public static final Query query = Query.builder()
            .table("messages")
            .build();


    /**
     * The sender comes back as a User with only its id set; MessageGetResolver fills in the rest.
     * message_content is parsed as JSON into MyMessageContent, and the local fields are set on the
     * MyMessage wrapper after it is built.
     */
    public static MyMessage fromCursor(Cursor cursor) {

        Message message = new Message();
        User user = new User();
        message.setId(cursor.getInt(cursor.getColumnIndex("server_id")));
        message.setType(cursor.getInt(cursor.getColumnIndex("type")));
        message.setConversationId(cursor.getInt(cursor.getColumnIndex("conversation_id")));
        user.setId(cursor.getInt(cursor.getColumnIndex("sender_id")));
        message.setSender(user);
        message.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        message.setPrompt(cursor.getString(cursor.getColumnIndex("prompt")));

        MyMessage prettyMessage = new MyMessage(message);

        MyMessageContent myMessageContent =
                JsonUtils.fromJson(
                        cursor.getString(cursor.getColumnIndex("message_content")),
                        MyMessageContent.class);

        prettyMessage.setMyMessageContent(myMessageContent);
        prettyMessage.setDbId(cursor.getLong(cursor.getColumnIndex("_id")));
        prettyMessage.setLocalUUID(cursor.getString(cursor.getColumnIndex("local_uuid")));
        prettyMessage.setStatus(cursor.getInt(cursor.getColumnIndex("local_status")));

        return prettyMessage;
    }


    /**
     * Only non-null fields are put, so an update leaves columns for null fields unchanged. An
     * insert needs type, message_content, conversation_id, sender_id and create_time, because
     * those columns are NOT NULL. If one is missing, the insert fails and
     * BaseRelationalPutResolver returns null.
     */
    public static ContentValues toContentValues(MyMessage message) {

        ContentValues contentValues = new ContentValues();

        // Without a database id, _id is left out and SQLite assigns the next rowid, since _id is
        // an INTEGER PRIMARY KEY.
        if (message.getDbId() != null) {
            contentValues.put("_id", message.getDbId());
        }

        if (message.getId() != null) {
            contentValues.put("server_id", message.getId());
        }

        if (message.getLocalUUID() != null) {
            contentValues.put("local_uuid", message.getLocalUUID());
        }

        if (message.getStatus() != null) {
            contentValues.put("local_status", message.getStatus());
        }

        if (message.getType() != null) {
            contentValues.put("type", message.getType());
        }

        if (message.getConversationId() != null) {
            contentValues.put("conversation_id", message.getConversationId());
        }

        if (message.getMessageContent() != null) {
            contentValues.put("message_content"
                    , message.getDisplayText());
        }

        if (message.getCreateTime() != null) {
            contentValues.put("create_time", message.getCreateTime());
        }

        if (message.getSender() != null) {
            contentValues.put("sender_id", message.getSender().getId());
        }

        if (message.getPrompt() != null) {
            contentValues.put("prompt", message.getPrompt());
        }

        return contentValues;
    }

    /**
     * server_id and local_uuid are nullable, matching the two ways MessagePutResolver locates an
     * existing message row.
     */
    public static String createTable() {
        return "CREATE TABLE messages"
                + "("
                + "_id INTEGER NOT NULL PRIMARY KEY, "
                + "server_id INTEGER, "
                + "type INTEGER NOT NULL, "
                + "message_content TEXT NOT NULL, "
                + "conversation_id INTEGER NOT NULL, "
                + "sender_id INTEGER NOT NULL, "
                + "create_time INTEGER NOT NULL,"
                + "local_uuid TEXT, "
                + "local_status INTEGER, "
                + "prompt TEXT"
                + ");";
    }

}
