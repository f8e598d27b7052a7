/*
 * Builds Retrofit service proxies on OkHttp clients that all run ApiResponseInterceptor, use
 * RxJava2 call adapters and convert with the shared GsonHelper Gson. createService and
 * createServiceForUrl go through retrofitFor and buildHttpClient, which tries to install a socket
 * factory trusting one embedded certificate. createRxService uses a separate client that adds a
 * whole-call timeout and connection retry and keeps only the platform hostname check. Every call
 * builds a new Retrofit and a new OkHttpClient; nothing is cached, so each service has its own
 * connection pool.
 */
package com.pritarel.alphaeggprinter.commons.network;

import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.util.GsonHelper;
import com.pritarel.alphaeggprinter.util.HostUtil;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import okio.Buffer;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    /**
     * All values are seconds. In the Rx client, CONNECT_TIMEOUT also caps the whole call, so a
     * call there fails after 10 s even though reads and writes alone may take 30.
     */
    public static final int CONNECT_TIMEOUT = 10;
    public static final int WRITE_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 30;

    private static Retrofit buildRetrofit(String baseUrl, CallAdapter.Factory callAdapterFactory, Converter.Factory converterFactory) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(buildHttpClient())
                .baseUrl(baseUrl)
                .addCallAdapterFactory(callAdapterFactory)
                .addConverterFactory(converterFactory);
        return builder.build();
    }

    /**
     * Uses the fixed API base URL; createServiceForUrl takes any base URL, which Retrofit requires
     * to end in '/'.
     */
    public static <T> T createService(Class<T> serviceClass) {
        return retrofitFor(Constant.API_BASE_URL).create(serviceClass);
    }

    public static <T> T createServiceForUrl(String baseUrl, Class<T> serviceClass) {
        return retrofitFor(baseUrl).create(serviceClass);
    }

    /**
     * Builds its own client rather than going through retrofitFor, so it gets no
     * embedded-certificate trust.
     */
    public static <T> T createRxService(Class<T> serviceClass) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(buildRxHttpClient())
                .baseUrl(Constant.API_BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance().getGson()));
        return builder.build().create(serviceClass);
    }

    private static Retrofit retrofitFor(String baseUrl) {
        return buildRetrofit(baseUrl, RxJava2CallAdapterFactory.create(), GsonConverterFactory.create(GsonHelper.getInstance().getGson()));
    }

    /**
     * The socket factory is built before the verifier so the anonymous class can capture it as a
     * final local. When it is null, every host gets the platform hostname check and the platform
     * trust store.
     */
    private static OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The app's own host skips the name check only while its pinned certificate is in force.
        final SSLSocketFactory sslSocketFactory = buildSslSocketFactory();
        builder.addInterceptor(new ApiResponseInterceptor())
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return (sslSocketFactory != null && HostUtil.isTrustedHost(hostname))
                                || HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        // buildTrustManager runs a second time here, parsing the certificate again, because OkHttp
        // takes the trust manager together with the socket factory.
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory, buildTrustManager());
        }
        return builder.build();
    }

    /**
     * No custom socket factory is set, so the platform default trust store applies to every host.
     */
    private static OkHttpClient buildRxHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new ApiResponseInterceptor())
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .callTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        return builder.build();
    }

    /**
     * Chooses the embedded PEM text by whether API_BASE_URL contains "26082", parses it as one
     * X.509 certificate and stores it under alias "ca" in an empty keystore. It returns the first
     * X509TrustManager from a factory initialised with that store, so only chains ending at that
     * certificate are accepted. Any exception ends in a null return, which callers treat as no
     * custom trust.
     */
    private static X509TrustManager buildTrustManager() {
        try {
            // Step 1. 给相对应的证书信息
            String certificateStr;
            if (Constant.API_BASE_URL.contains("26082")) {
                certificateStr = CertificateConstants.alternateCertificate;
            }else {
                certificateStr = CertificateConstants.defaultCertificate;
            }
            InputStream  certificateInputStream = new Buffer()
                    .writeUtf8(certificateStr)
                    .inputStream();
            // Step 2. 创建CertificateFactory对象实例，并获得证书对象Certificate
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Step 3. Create a new KeyStore and install the trusted CA certificates in it
            KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty store; setCertificateEntry throws on a keystore that
            // was never loaded.
            caKeyStore.load(null);
            caKeyStore.setCertificateEntry("ca", certificateFactory.generateCertificate(certificateInputStream));
            certificateInputStream.close();
            // Step 4. 创建TrustManagerFactory
            // Create a TrustManager that trusts the CAs in our KeyStore
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(caKeyStore);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Returns null whenever the trust manager cannot be built or the context fails. No key
     * managers are passed, so no client certificate is offered, and the only trust source is the
     * single embedded certificate.
     */
    private static SSLSocketFactory buildSslSocketFactory() {
        try {
            X509TrustManager trustManager = buildTrustManager();
            if (trustManager == null) {
                return null;
            }
            // 使用TrustManager创建SSLSocketFactory
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            // Step 5. 返回一个SSLSocketFactory对象
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

}
