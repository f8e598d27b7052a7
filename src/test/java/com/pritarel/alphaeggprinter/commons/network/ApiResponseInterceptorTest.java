/*
 * Robolectric test that points the Retrofit client at a MockWebServer on a free local port and
 * checks how ApiObserver turns replies into onSuccess or onFailure calls. start swaps
 * Constant.API_BASE_URL for the server's address and stop restores it, so RetrofitFactory must
 * read that field when the service is created. call queues one reply, subscribes and records the
 * result. outcomes is asserted right after subscribing, so each call is expected to deliver on the
 * calling thread.
 */
package com.pritarel.alphaeggprinter.commons.network;

import static org.junit.Assert.*;

import com.pritarel.alphaeggprinter.bean.QueryAppCertificateBean;
import com.pritarel.alphaeggprinter.ui.Constant;

import android.widget.Toast;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import app.api.AppApiService;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The API client against a local stand-in of the app's server. */
@RunWith(RobolectricTestRunner.class)
public class ApiResponseInterceptorTest {

    private final MockWebServer server = new MockWebServer();
    private final List<String> outcomes = new ArrayList<>();
    /**
     * Read when each test instance is built, so stop can restore the app's base URL for later
     * tests.
     */
    private final String appServer = Constant.API_BASE_URL;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        Constant.API_BASE_URL = server.url("/").toString();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
        Constant.API_BASE_URL = appServer;
    }

    private void call(MockResponse response) {
        server.enqueue(response);
        RetrofitFactory.createService(AppApiService.class).queryAppCertificate()
                .subscribe(new ApiObserver<DataResponse<QueryAppCertificateBean>>(RuntimeEnvironment.getApplication(), false) {
                    @Override
                    public void onSuccess(DataResponse<QueryAppCertificateBean> response) {
                        outcomes.add("ok " + response.getResult().getText());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        outcomes.add(code + " " + msg);
                    }
                });
    }

    @Test
    public void aReplyWithCodeZeroReachesTheCallerWithTheAppHeaders() throws Exception {
        call(new MockResponse().setBody("{\"code\":0,\"result\":{\"validTime\":\"2030\",\"text\":\"barcode\"}}"));

        assertEquals(List.of("ok barcode"), outcomes);
        // Returns the request the server received, so the test can check the path and the headers
        // the client added.
        RecordedRequest request = server.takeRequest();
        assertEquals("/vc-pms-ws-1.0.2/api/m/queryAppCertificate", request.getPath());
        assertEquals("WP2810", request.getHeader("md"));
        assertEquals(Constant.SERVER_PORT, request.getHeader("apt"));
        assertEquals("en", request.getHeader("language"));
    }

    @Test
    public void failuresAreMappedToTheirCodes() {
        // Non-2xx statuses keep their HTTP code and share one network message.
        call(new MockResponse().setResponseCode(404));
        call(new MockResponse().setResponseCode(502));
        // With retCode set, a string result is passed on as the failure message.
        call(new MockResponse().setBody("{\"retCode\":7,\"result\":\"token expired\"}"));
        // A non-string result is passed as its map's toString, giving {field=name}.
        call(new MockResponse().setBody("{\"retCode\":8,\"result\":{\"field\":\"name\"}}"));
        // A JSON array and an empty object both fail with 600, but each gets a different message.
        call(new MockResponse().setBody("[]"));
        call(new MockResponse().setBody("{}"));

        assertEquals(List.of("404 网络异常", "502 网络异常", "7 token expired", "8 {field=name}",
                "600 数据异常", "600 系统异常"), outcomes);

        // an observer that leaves failures to the default tells them in a short toast
        server.enqueue(new MockResponse().setBody("{\"retCode\":7,\"result\":\"token expired\"}"));
        RetrofitFactory.createService(AppApiService.class).queryAppCertificate()
                .subscribe(new ApiObserver<>(RuntimeEnvironment.getApplication(), false));
        assertEquals("token expired", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
