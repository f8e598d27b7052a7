/*
 * Callback set for FileDownloader: onStart, then zero or more onProgress calls, then onSuccess or
 * onFail.
 */
package com.pritarel.alphaeggprinter.commons.download;

/**
 * Told how a {@link FileDownloader} download goes. Called on the downloader's worker thread.
 */
public interface DownloadListener {
    void onStart();

    /**
     * Reported from 0 to 100, and only when the body's size is known.
     */
    void onProgress(int progress);

    void onSuccess(String path);

    void onFail();
}
