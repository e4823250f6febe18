/*
 * Declares a Retrofit service for the chat backend: each method maps to one HTTP call, and the
 * request is sent only when the returned RxJava Observable is subscribed. Every annotation holds
 * an absolute URL, so the base URL set on the Retrofit builder is not used for these calls.
 * Methods that return a Response wrapper deliver the status and headers for any HTTP reply.
 * Methods typed with the bare model instead report non-success codes through onError, and Void
 * results ignore the body.
 */
package com.solnevel.android.restfulapi.conversation.api;

import com.solnevel.android.restfulapi.conversation.model.Block;
import com.solnevel.android.restfulapi.conversation.model.Conversation;
import com.solnevel.android.restfulapi.conversation.model.InboxConversation;
import com.solnevel.android.restfulapi.conversation.model.Message;
import com.solnevel.android.restfulapi.conversation.model.MessagePost;
import com.solnevel.android.restfulapi.conversation.model.Privacy;
import com.solnevel.android.restfulapi.conversation.model.RequestConversationByAttendeeId;

import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Message paging goes through getMessages, which appends its QueryMap entries next to offset,
 * limit and type, writing each Long in its string form.
 */
public interface ConversationApiRx {
    /**
     * 메시지 조회
     *
     * @param conversationId 대화 ID
     */
    @GET("https://api.chat.example/v4.5/new-conversations-v2/{conversation_id}/messages")
    Observable<Response<List<Message>>> getMessages(@Path("conversation_id") int conversationId, @Query("offset") int offset, @Query("limit") int limit, @QueryMap Map<String, Long> params, @Query("type") int type);

    /**
     * 메시지 전송
     */
    @POST("https://api.chat.example/v4.5/new-conversations/message")
    Observable<Response<Message>> postMessage(@Body MessagePost message);

    /**
     * 대화 목록 조회
     */
    @GET("https://api.chat.example/v4.5/new-conversations-v2")
    Observable<InboxConversation> getConversations();

    /**
     * Sends the String argument as the single receivers query parameter, so the caller must format
     * it, since Retrofit only URL-encodes the value as given; getBlockList passes its argument to
     * user_ids the same way.
     */
    @GET("https://api.chat.example/v4.5/conversations")
    Observable<List<Conversation>> getChatListConversations(@Query("receivers") String endPoint);
    /**
     * 상대방 ID로 대화 조회
     */
    @PUT("https://api.chat.example/v4.5/conversations")
    Observable<Conversation> getConversationByAttendeeId(@Body RequestConversationByAttendeeId req);

    /**
     * 모두 읽음 처리
     */
    @POST("https://api.chat.example/v4.5/new-conversations/readall")
    Observable<Void> postReadAll(@Body List<Integer> receiverIdList);

    /**
     * Delete conversation
     *
     * @param id conversation_id
     */
    @POST("https://api.chat.example/v4.5/conversations/{id}/delete")
    Observable<Void> deleteConversation(@Path("id") int id);

    /**
     * 사용자 차단
     */
    @POST("https://api.chat.example/v4.5/blocks/{user_id}/block")
    Observable<Void> postBlock(@Path("user_id") int userId);

    /**
     * 사용자 차단 해제
     */
    @POST("https://api.chat.example/v4.5/blocks/{user_id}/unblock")
    Observable<Void> postUnblock(@Path("user_id") int userId);

    /**
     * 차단된 사용자 조회
     */
    @GET("https://api.chat.example/v4.5/blocks")
    Observable<List<Block>> getBlockList(@Query("user_ids") String endPoint);

    /**
     * 대화 노출 여부 설정
     */
    @PATCH("https://api.chat.example/v4.5/new-conversations/privacytype")
    Observable<Void> patchPrivacyType(@Body Privacy privacyType);

    /**
     * 대화 노출 여부 조회
     */
    @GET("https://api.chat.example/v4.5/new-conversations/privacytype")
    Observable<Privacy> getPrivacyType();
}
