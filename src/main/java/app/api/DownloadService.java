package app.api;

import io.reactivex.z_2;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DownloadService {
    @Streaming
    @GET
    z_2<ResponseBody> downloadFile(@Url String fileUrl);
}
