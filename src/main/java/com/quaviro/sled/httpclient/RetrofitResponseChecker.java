/*
 * Throws HttpException for a Retrofit response with a non-2xx status and lets successful ones
 * pass.
 */
package com.quaviro.sled.httpclient;

import retrofit2.HttpException;
import retrofit2.Response;

public class RetrofitResponseChecker {
    public static void check(Response response) throws HttpException {
        //非成功的响应抛出HttpException
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
    }
}
