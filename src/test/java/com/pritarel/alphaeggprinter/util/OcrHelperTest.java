package com.pritarel.alphaeggprinter.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.pritarel.alphaeggprinter.bean.XunFeiOcr;
import com.pritarel.alphaeggprinter.commons.network.ApiObserver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The general-OCR client against a local stand-in of the OCR web service. */
@RunWith(RobolectricTestRunner.class)
public class OcrHelperTest {

    @Test
    public void anImageIsSentSignedAndItsWordsComeBackAsText() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 takes any free port, and the base URL is read back from the server.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty("app.ocr.url", server.url("/v1/").toString());
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"desc\":\"success\",\"data\":{\"block\":[{\"line\":["
                + "{\"word\":[{\"content\":\"scan\"},{\"content\":\"barcode\"}]},{\"word\":[{\"content\":\"here\"}]}]}]}}"));
        List<String> texts = new ArrayList<>();

        new OcrHelper(true).uploadOcrImage("aGk+/w==", new ApiObserver<XunFeiOcr>(RuntimeEnvironment.getApplication(), false) {
            @Override
            public void onSuccess(XunFeiOcr ocr) {
                texts.add(ocr.getRetCode() + ":" + OcrHelper.extractText(ocr));
            }
        });

        // Waits up to 10 s for the request. The loop then idles the main looper up to 100 times
        // with 50 ms pauses, about 5 s, for onSuccess to run.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && texts.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.shutdown();
        // Cleared so later tests in the same JVM do not reach the shut-down server.
        System.clearProperty("app.ocr.url");

        assertEquals("/v1/ocr/general", request.getPath());
        // The Base64 image is form-encoded, so '+', '/' and '=' become %2B, %2F and %3D.
        assertEquals("image=aGk%2B%2Fw%3D%3D", request.getBody().readUtf8());
        assertEquals("{\"location\":\"false\",\"language\":\"cn|en\"}",
                new String(Base64.decode(request.getHeader("X-Param"), Base64.DEFAULT), "UTF-8"));
        assertTrue(request.getHeader("X-CheckSum").matches("[0-9a-f]{32}"));
        // The code "0" becomes the retCode. The joined text keeps a space after "barcode" before
        // the newline and has none after "here".
        assertEquals(List.of("0:scan barcode \nhere"), texts);
    }
}
