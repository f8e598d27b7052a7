/*
 * Offers two separate routes to text recognition. The static searchImage sends an encoded bitmap
 * through the SearchingImageQuestion SDK and reports through OcrCallback. An instance built with
 * isOnline true owns a Retrofit client whose interceptor signs each request with a time, encoded
 * parameters and a checksum, then normalizes and validates the JSON reply before uploadOcrImage's
 * observer sees it. extractText then flattens the resulting XunFeiOcr into lines of text.
 */
package com.pritarel.alphaeggprinter.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.pritarel.alphaeggprinter.bean.XunFeiOcr;
import com.pritarel.alphaeggprinter.commons.network.ApiObserver;
import com.pritarel.alphaeggprinter.commons.network.DataResponse;
import com.pritarel.alphaeggprinter.commons.network.NetworkException;
import com.pritarel.alphaeggprinter.ui.AppContext;
import com.youdao.ocr.question.OCRListener;
import com.youdao.ocr.question.OCRParameters;
import com.youdao.ocr.question.OcrErrorCode;
import com.youdao.ocr.question.SearchingImageQuestion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import app.api.AppApiService;
import encoding.CheckSum;
import encoding.ParamEncoder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OcrHelper {
    private boolean enabled;
    private Retrofit retrofit;

    private static final String BASE_URL = "http://webapi.xfyun.cn/v1/service/v1/";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String API_KEY = "YOUR_API_KEY";
    private static final String LOCATION_PARAM = "false";
    private static final String LANGUAGE_PARAM = "cn|en";
    private static final int TIMEOUT_SECONDS = 15;

    /**
     * The Retrofit client is built only when isOnline is true; otherwise retrofit stays null and
     * uploadOcrImage cannot be used.
     */
    public OcrHelper(boolean isOnline) {
        this.enabled = isOnline;

        if (isOnline) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        private Gson gson = new Gson();

                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // Seconds since the epoch as a decimal string; it feeds both the
                            // X-CurTime header and the checksum, so both must come from this one
                            // value.
                            String time = (System.currentTimeMillis() / 1000) + "";
                            String param = "{\"location\":\"" + LOCATION_PARAM + "\",\"language\":\"" + LANGUAGE_PARAM + "\"}";
                            param = new String(ParamEncoder.encode(param.getBytes("UTF-8")));
                            // The checksum covers API_KEY, then time, then the encoded param,
                            // concatenated in that order.
                            String checkSum = CheckSum.compute(API_KEY + time + param);

                            Request lastRequest = chain.request()
                                    .newBuilder()
                                    .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                                    .addHeader("X-Param", param)
                                    .addHeader("X-CurTime", time)
                                    .addHeader("X-CheckSum", checkSum)
                                    .addHeader("X-Appid", APP_ID)
                                    .build();

                            Response response;
                            try {
                                response = chain.proceed(lastRequest);
                            } catch (SocketTimeoutException e) {
                                // Timeouts and unresolvable hosts both surface as NetworkException
                                // with code 404, each with its own message.
                                throw new NetworkException(404, "网络异常超时");
                            } catch (UnknownHostException e) {
                                throw new NetworkException(404, "网络Host异常");
                            }
                            if (response.code() == 404) {
                                throw new NetworkException(404, "网络异常");
                            }
                            // string() consumes the body, which is why a new body is built from
                            // str before returning.
                            String str = response.body().string();
                            MediaType mediaType = response.body().contentType();
                            // Renames every "code" key, nested ones included, to "retCode" so
                            // DataResponse can read it. Example: {"code":0,"data":{}} becomes
                            // {"retCode":0,"data":{}}. Replies that already contain "retCode" are
                            // left as they are.
                            if (str.contains("\"code\"") && !str.contains("\"retCode\"")) {
                                str = str.replaceAll("\"code\"(\\s*:)", "\"retCode\"$1");
                            }

                            JsonElement jsonElement = gson.fromJson(str, JsonElement.class);
                            // A null or JSON-null parse fails with code 600, and so does a
                            // top-level array, before DataResponse is read.
                            if (jsonElement == null || jsonElement.isJsonNull()) {
                                throw new NetworkException(600, "请求超时");
                            }

                            if (jsonElement.isJsonArray()) {
                                throw new NetworkException(600, "数据异常");
                            }

                            DataResponse baseResponse = GsonHelper.getInstance().getGson().fromJson(jsonElement, DataResponse.class);
                            // A nonzero retCode becomes the exception code, with the result
                            // field's text, or null, as the message.
                            if (baseResponse.getRetCode() != 0)
                                throw new NetworkException(baseResponse.getRetCode(), java.util.Objects.toString(baseResponse.getResult(), null));

                            if (jsonElement.getAsJsonObject().size() == 0)
                                throw new NetworkException(600, "系统异常");

                            // Rebuilds the body from the possibly rewritten str with the original
                            // media type, so later converters see the renamed keys.
                            ResponseBody body = ResponseBody.create(mediaType, str);
                            return response.newBuilder().body(body).build();
                        }
                    })
                    .retryOnConnectionFailure(true)
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("app.ocr.url", BASE_URL))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance().getGson()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
    }


    /**
     * Encodes the bitmap with BitmapUtils.encodeToString and starts a search with freshly built
     * parameters; results and errors arrive on the OCRListener and are forwarded to callback, with
     * the encoded image and the listener itself passed along on error.
     */
    public static void searchImage(Bitmap bitmap, OcrCallback callback) {
        String imageBase64 = BitmapUtils.encodeToString(bitmap);
        SearchingImageQuestion.getInstance(buildOcrParameters()).startSearching(imageBase64, new OCRListener() {
            @Override
            public void onResult(String content) {
                callback.onOcrResult(content);
            }

            @Override
            public void onError(OcrErrorCode error) {
                callback.onOcrError(error.getCode(), error.toString(), imageBase64, this);
            }
        });
    }

    /**
     * 创建OCR参数
     */
    public static OCRParameters buildOcrParameters() {
        String appPackage = AppContext.getInstance().getPackageName();
        // Parameters carry the app's package name from AppContext and a fixed timeout of 200000.
        return new OCRParameters.Builder().timeout(200000).packageName(appPackage).build();
    }


    public interface OcrCallback {
        /**
         * OCR识别结果
         *
         * @param content 识别内容
         */
        void onOcrResult(String content);

        /**
         * OCR识别错误
         *
         * @param errorCode    错误码
         * @param errorMessage 错误信息
         * @param imageBase64  图片
         * @param listener     监听回调
         */
        void onOcrError(int errorCode, String errorMessage, String imageBase64, OCRListener listener);
    }

    /**
     * Sends imgFile, URL-encoded, as the form field image through recognizeText. Work runs on the
     * IO scheduler and the last observeOn wins, so observer callbacks arrive on the Android main
     * thread. An encoding failure reaches observer.onError when observer is not null.
     */
    public void uploadOcrImage(String imgFile, ApiObserver<XunFeiOcr> observer) {
        try {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"),
                    "image=" + URLEncoder.encode(imgFile, "UTF-8"));

            retrofit.create(AppApiService.class).recognizeText(requestBody).subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
        } catch (UnsupportedEncodingException e) {
            if (observer != null)
                observer.onError(e);
        }
    }

    /**
     * Joins the content of every word in every line of every block, each word followed by a space
     * and each line by a newline, then drops the last two characters. Example: one line with the
     * words "Hi" and "there" builds "Hi there \n", which is returned as "Hi there". An empty
     * result stays empty.
     */
    public static String extractText(XunFeiOcr xunFeiOcr) {
        StringBuilder ocrText = new StringBuilder();
        for (XunFeiOcr.DataDTO.BlockDTO block : xunFeiOcr.getData().getBlock()) {
            for (XunFeiOcr.DataDTO.BlockDTO.LineDTO line : block.getLine()) {
                for (XunFeiOcr.DataDTO.BlockDTO.LineDTO.WordDTO word : line.getWord()) {
                    ocrText.append(word.getContent()).append(" ");
                }
                ocrText.append("\n");
            }
        }

        String s = ocrText.toString();
        if (!TextUtils.isEmpty(s))
            s = s.substring(0, s.length() - 2);
        return s;
    }

}
