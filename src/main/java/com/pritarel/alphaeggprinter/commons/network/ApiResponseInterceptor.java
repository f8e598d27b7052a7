/*
 * Adds a fixed set of device and app headers to every outgoing request, then turns transport
 * failures, HTTP 404 and 502, and unusable JSON bodies into NetworkException. A response reaches
 * the caller only if its body parsed as a JSON object whose mapped retCode is 0. The body is read
 * once as a string and, when it uses a "code" key without "retCode", renamed to "retCode". It is
 * then wrapped in a new ResponseBody with the original media type, so later converters can read it
 * again.
 */
package com.pritarel.alphaeggprinter.commons.network;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pritarel.alphaeggprinter.ui.AppContext;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.util.GsonHelper;
import com.pritarel.alphaeggprinter.util.LanguageUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import codec.TextEncoder;

public class ApiResponseInterceptor implements Interceptor {

    /**
     * Plain Gson, used only to parse the body into a generic tree; the typed DataResponse mapping
     * below uses the GsonHelper instance instead.
     */
    private Gson gson = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        String brend = Build.MANUFACTURER;//手机制造商
        String model = Build.MODEL;// 手机型号
        String sdkVersion = Build.VERSION.RELEASE;//手机版本
        // If encoding fails, the values not yet processed are sent as they are
        String mb = brend, mm = model, ov = sdkVersion;
        // Null manufacturer or model values become empty strings, because addHeader below rejects
        // a null value. The OS version is passed through without encoding.
        try {
            if (brend != null) {
                mb = TextEncoder.encode(brend);
            } else {
                mb = "";
            }

            if (model != null) {
                mm = TextEncoder.encode(model);
            } else {
                mm = "";
            }
            if (sdkVersion != null) {
                ov = sdkVersion;
            } else {
                ov = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // addHeader appends rather than replaces, so a header of the same name already on the
        // original request is sent twice. The literal values go out unchanged on every call.
        Request request = chain.request().newBuilder()
                .addHeader("bh", "JmnuSXWflZY=")
                .addHeader("md", "WP2810")
                .addHeader("pid", "cup033")
                .addHeader("ost", "2")
                .addHeader("apt", Constant.SERVER_PORT)
                .addHeader("apv", LanguageUtils.getAppVersion(AppContext.getInstance()))
                .addHeader("cm", String.valueOf(1))
                .addHeader("mac", "S+T1TP5Nrak=")
                .addHeader("uuid", "ScqUePab+h0=")
                .addHeader("mpb", mb)
                .addHeader("mpm", mm)
                .addHeader("osv", ov)
                .addHeader("language", LanguageUtils.getLanguage(AppContext.getInstance())).build();

        Response response;
        // Only these three exception types are remapped; any other IOException from proceed
        // propagates unchanged. The 404 and 405 codes are produced here, not returned by the
        // server.
        try {
            response = chain.proceed(request);
        } catch (SocketTimeoutException e) {
            throw new NetworkException(404, "网络异常超时");
        } catch (UnknownHostException e) {
            throw new NetworkException(404, "网络Host异常");
        } catch (SSLHandshakeException e) {
            throw new NetworkException(405, "证书错误");
        }

        // Other non-success statuses, such as 500, fall through and are judged by their body.
        if (response.code() == 404) {
            throw new NetworkException(404, "网络异常");
        } else if (response.code() == 502) {
            throw new NetworkException(502, "网络异常");
        }

        // string() consumes the one-shot body stream, which is why a fresh body must be built
        // before returning.
        String body = response.body().string();
        MediaType mediaType = response.body().contentType();
        // For example, {"code": 5} becomes {"retCode": 5}. The regex renames every "code" key in
        // the text, nested ones included, but the guard leaves a body alone when "retCode" already
        // appears anywhere in it.
        if (body.contains("\"code\"") && !body.contains("\"retCode\"")) {
            body = body.replaceAll("\"code\"(\\s*:)", "\"retCode\"$1");
        }
        // An empty body parses to null and a literal null to JsonNull; both are reported as 600.
        JsonElement jsonElement = gson.fromJson(body, JsonElement.class);
        if (jsonElement == null || jsonElement.isJsonNull()) {
            throw new NetworkException(600, "请求超时");
        } else if (jsonElement.isJsonArray()) {
            throw new NetworkException(600, "数据异常");
        }
        DataResponse dataResponse = GsonHelper.getInstance().getGson().fromJson(jsonElement, DataResponse.class);
        // Any retCode other than 0 raises NetworkException carrying that code and the result field
        // as a string, or null when result is absent.
        switch (dataResponse.getRetCode()) {
            case 0:
                break;
            default:
                throw new NetworkException(dataResponse.getRetCode(), java.util.Objects.toString(dataResponse.getResult(), null));
        }
        // An object with no members gets here only if its mapped retCode was 0, and it is then
        // rejected as 600.
        if (jsonElement.getAsJsonObject().size() == 0) {
            throw new NetworkException(600, "系统异常");
        }
        // Downstream converters see the possibly rewritten text, so they read "retCode" even when
        // the server sent "code".
        ResponseBody responseBody = ResponseBody.create(mediaType, body);
        return response.newBuilder().body(responseBody).build();
    }
}
