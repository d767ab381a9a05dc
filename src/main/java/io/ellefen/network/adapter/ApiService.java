/*
 * Retrofit description of the REST backend. Each method gives an RxJava Observable that makes the
 * HTTP request when subscribed to. @Path values go into the URL and @Query values are appended as
 * parameters. Boxed query arguments passed as null are left out of the request. Results are
 * converted from JSON into the named response types, and setPhotoMain ignores the response body.
 */
package io.ellefen.network.adapter;

import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.model.hps.HPSEventResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.model.hps.HPSUserResponse;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The REST backend's calls, as GiftSpottAPIHelper makes them.
 */
public interface ApiService {

    @POST("auth/login")
    Observable<HPSSelfUserResponse> login();

    @POST("auth/google")
    Observable<HPSSelfUserResponse> googleAuth(@Query("idToken") String idToken, @Query("anonToken") String anonToken);

    @POST("auth/anon")
    Observable<HPSSelfUserResponse> anonAuth(@Query("anonToken") String anonToken);

    @PUT("photos/{photoId}/main")
    Observable<Void> setPhotoMain(@Path("photoId") String photoId);

    @GET("users")
    Observable<HPSUserResponse> getFilteredUsers(@Query("filter") String filter);

    @GET("users/{userId}")
    Observable<HPSUserResponse> getUser(@Path("userId") String userId);

    /**
     * page, limit and showExpired are boxed, so any of them may be null and is then not sent.
     */
    @GET("chats")
    Observable<HPSChatResponse> getAllChats(@Query("page") Integer page, @Query("limit") Integer limit, @Query("showExpired") Boolean showExpired);

    /**
     * open is a primitive boolean, so it is always sent, as true or false.
     */
    @POST("chats")
    Observable<HPSChatResponse> openChat(@Query("userId") String userId, @Query("open") boolean open);

    @GET("chats/{chatId}")
    Observable<HPSChatResponse> getChat(@Path("chatId") String chatId);

    @GET("events")
    Observable<HPSEventResponse> getEvents(@Query("ts") Long ts, @Query("take") Integer take);

    @POST("abuses")
    Observable<Boolean> sendAbuse(@Query("userId") String userId, @Query("reason") String reason, @Query("complaint") String complaint);
}
