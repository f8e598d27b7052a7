// Stand-in for the question-search SDK (com.youdao.ocr.question), which no registry here serves.
// It posts the base64 image to a question-search service whose address comes from the system
// property "youdao.question.url" and hands the service's JSON reply to the listener; a reply
// without a question is reported as error code 0.
package com.youdao.ocr.question;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchingImageQuestion {
    /** Error code for a service that cannot be reached (the app retries it once). */
    private static final int NETWORK_ERROR = -1000;
    /** Error code for a picture in which no question was found. */
    private static final int NO_QUESTION = 0;

    private final OCRParameters parameters;

    private SearchingImageQuestion(OCRParameters parameters) {
        this.parameters = parameters;
    }

    public static SearchingImageQuestion getInstance(OCRParameters parameters) {
        return new SearchingImageQuestion(parameters);
    }

    /** Runs on its own thread; the listener is called on that thread. */
    public void startSearching(final String imageBase64, final OCRListener listener) {
        new Thread(() -> search(imageBase64, listener), "question-search").start();
    }

    private void search(String imageBase64, OCRListener listener) {
        String url = System.getProperty("youdao.question.url", "http://localhost:8090/ocr/question");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(parameters.timeout);
            conn.setReadTimeout(parameters.timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            String body = "q=" + URLEncoder.encode(imageBase64 == null ? "" : imageBase64, "UTF-8")
                    + "&packageName=" + URLEncoder.encode(parameters.packageName, "UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : readAll(in);
            if (status == 200 && !hasQuestion(text)) {
                listener.onError(new OcrErrorCode(NO_QUESTION, "no question found"));
            } else if (status == 200) {
                listener.onResult(text);
            } else {
                listener.onError(new OcrErrorCode(status, text));
            }
        } catch (Exception e) {
            listener.onError(new OcrErrorCode(NETWORK_ERROR, String.valueOf(e.getMessage())));
        }
    }

    private static boolean hasQuestion(String reply) throws JSONException {
        JSONArray questions = new JSONObject(reply).optJSONArray("questions");
        return questions != null && questions.length() > 0;
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toString("UTF-8");
        }
    }
}
