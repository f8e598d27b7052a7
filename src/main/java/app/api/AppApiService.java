/*
 * Declares Retrofit endpoints that return RxJava Observables. Paths are relative to the base URL
 * of the Retrofit instance that creates the service, and most replies are wrapped in DataResponse.
 */
package app.api;

import com.google.gson.JsonObject;
import com.pritarel.alphaeggprinter.bean.AftSearchResultBean;
import com.pritarel.alphaeggprinter.bean.MusicBean;
import com.pritarel.alphaeggprinter.bean.QueryAppCertificateBean;
import com.pritarel.alphaeggprinter.bean.QueryPrinterVersionBean;
import com.pritarel.alphaeggprinter.bean.XunFeiOcr;
import com.pritarel.alphaeggprinter.commons.network.DataResponse;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface AppApiService {
    @POST("vc-pms-ws-1.0.2/api/m/queryAppCertificate")
    Observable<DataResponse<QueryAppCertificateBean>> queryAppCertificate();

    @POST("vc-ccs-ws-1.0.2/api/all/searchProblemStatistics")
    Observable<DataResponse<JsonObject>> searchProblemStatistics();

    /**
     * Sent as a form-encoded body. Each argument becomes one field of that name, and Retrofit
     * leaves out a field whose argument is null.
     */
    @POST("vc-pms-ws-1.0.2/api/m/queryAppNewestVersionPrinter")
    @FormUrlEncoded
    Observable<DataResponse<QueryPrinterVersionBean>> queryNewestPrinterVersion(
            @Field("language") String language,
            @Field("model") String model,
            @Field("pixel") String pixel,
            @Field("chipModel") String chipModel,
            @Field("breadth") String breadth);

    /**
     * The body is posted as given, so the caller sets its content type. The reply is parsed
     * straight into its bean without DataResponse.
     */
    @POST("ocr/general")
    Observable<XunFeiOcr> recognizeText(@Body RequestBody details);

    @POST("vc-ccs-ws-1.0.2/api/all/leMusicList")
    @FormUrlEncoded
    Observable<DataResponse<MusicBean>> getMusicList(
            @Field("page") String page);

    /**
     * Each map entry becomes a named part, and file is added as one more part, which must carry
     * its own form-data name.
     */
    @POST("image_search/submit_image_and_get_multi_result_co/")
    @Multipart
    Observable<AftSearchResultBean> searchImage(@PartMap Map<String, RequestBody> body, @Part MultipartBody.Part file);
}
