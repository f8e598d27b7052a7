/*
 * Applies the same transport-exception and 404/502 mapping as ApiResponseInterceptor, but adds no
 * headers, renames no keys and checks no result code. It only requires the body to parse as JSON
 * that is neither null nor an array, then returns a re-readable copy of it. Here an SSL handshake
 * failure is reported as 404.
 */
package com.pritarel.alphaeggprinter.commons.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BasicResponseInterceptor implements Interceptor {

    private Gson gson = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request is forwarded unchanged.
        Request request = chain.request();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (SocketTimeoutException e) {
            throw new NetworkException(404, "网络异常超时");
        } catch (UnknownHostException e) {
            throw new NetworkException(404, "网络Host异常");
        } catch (SSLHandshakeException e) {
            throw new NetworkException(404, "证书错误");
        }

        if (response.code() == 404) {
            throw new NetworkException(404, "网络异常");
        } else if (response.code() == 502) {
            throw new NetworkException(502, "网络异常");
        }
        // Reading the body consumes it, so the same string is wrapped again before returning.
        String body = response.body().string();
        MediaType mediaType = response.body().contentType();
        // An empty body yields null from Gson and is reported as 600, like a literal null.
        JsonElement jsonElement = gson.fromJson(body, JsonElement.class);
        if (jsonElement == null || jsonElement.isJsonNull()) {
            throw new NetworkException(600, "请求超时");
        } else if (jsonElement.isJsonArray()) {
            throw new NetworkException(600, "数据异常");
        }
        ResponseBody responseBody = ResponseBody.create(mediaType, body);
        return response.newBuilder().body(responseBody).build();
    }

}
