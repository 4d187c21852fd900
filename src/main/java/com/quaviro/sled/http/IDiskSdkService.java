/*
 * Declares Retrofit calls for a multipart upload and for a signed download lookup, each returning
 * an RxJava Observable of raw Gson values instead of a mapped model. The sign-result and complete
 * calls both take an uploadId. The complete call also sends the file size, hash, target path,
 * duplicate policy and a parts string as form fields.
 */
package com.quaviro.sled.http;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IDiskSdkService {
    @GET("openapi/ufs/start_multi_part_upload")
    Observable<JsonPrimitive> _startMultiPartUpload();

    @GET("openapi/ufs/get_multi_part_upload_sign_result")
    Observable<JsonObject> getMultiPartUploadSignResult(@Query("uploadId") String uploadId, @Query("partNumber") String partNumber);

    /**
     * FormUrlEncoded puts each Field into a form-encoded body, and Retrofit writes the long
     * fileSize as text.
     */
    @FormUrlEncoded
    @POST("openapi/ufs/complete_multi_part_upload")
    Observable<JsonPrimitive> _completeMultiPartUpload(@Field("uploadId") String uploadId
                                                        , @Field("fileSize") long fileSize
                                                        , @Field("fileHash") String fileHash
                                                        , @Field("path") String path
                                                        , @Field("ondup") String onDup
                                                        , @Field("parts") String parts);

    @GET("openapi/ufs/get_download_sign_result")
    Observable<JsonPrimitive> _getDownloadUrl(@Query("fileId") String fileId);
}
