/*
 * Fetches a file through DownloadService on a fresh Retrofit client and streams the body to disk
 * on an io thread. start reports onStart on the caller's thread; save then copies the body in 8 KB
 * chunks, reports percent progress and ends with onSuccess. A request error or a write error goes
 * to fail, which deletes the target file and calls onFail.
 */
package com.pritarel.alphaeggprinter.commons.download;

import app.api.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Downloads one file from the resource server into a local path, reporting start, progress (0..100),
 * success (the path) or failure to its listener. A partial file is deleted on failure. It uses a plain
 * client: the API client's interceptor reads every body as a JSON reply.
 */
public class FileDownloader {

    private final String baseUrl;
    private final DownloadListener listener;

    public FileDownloader(String baseUrl, DownloadListener listener) {
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    public void start(String url, String filePath) {
        listener.onStart();
        // A new client is built per call, with only the RxJava2 adapter added.
        new Retrofit.Builder().baseUrl(baseUrl).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
                .create(DownloadService.class)
                .downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(body -> save(body, filePath), error -> fail(filePath));
    }

    private void save(ResponseBody body, String filePath) {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            // Missing parent folders are created. The result of mkdirs is not checked, so a
            // failure surfaces as a write error in the try below.
            file.getParentFile().mkdirs();
        }
        // contentLength is -1 when the server sends no length, and then no progress is reported.
        long total = body.contentLength();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    // done * 100 is computed in long, so it does not overflow for large files. For
                    // example, 4096 of 8192 bytes gives 50.
                    listener.onProgress((int) (done * 100 / total));
                }
            }
        } catch (Exception e) {
            fail(filePath);
            return;
        }
        listener.onSuccess(filePath);
    }

    private void fail(String filePath) {
        // Removes any partial file; deleting a file that does not exist is harmless.
        new File(filePath).delete();
        listener.onFail();
    }
}
