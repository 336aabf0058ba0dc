/*
 * Wraps a Retrofit instance built with Gson conversion and an RxJava call adapter, and adds static
 * helpers for network state and file download. Every client built in the constructors passes
 * through toBackend, which can redirect all requests to another scheme, host and port named by a
 * system property. executeServiceInIO creates a service proxy from mRetrofit, calls a method on it
 * by name and subscribes on the io scheduler; executeService also observes on the main thread.
 * downloadInIO uses its own client with a progress interceptor and writes each response body to
 * disk with writeFileToDisk.
 */
package org.tormevel.base.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.tormevel.base.BaseApplication;
import org.tormevel.base.http.download.ProgressInterceptor;
import org.tormevel.base.http.download.ProgressListener;
import org.tormevel.base.http.service.DownloadService;
import org.tormevel.base.utils.Logger;
import org.tormevel.base.utils.Reflection;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HttpUtils {
    /**
     * Built once in the constructor and used only by executeServiceInIO.
     */
    private Retrofit mRetrofit;

    public HttpUtils(String baseUrl) {
        this(baseUrl, (OkHttpClient.Builder) null);
    }

    public HttpUtils(String baseUrl, OkHttpClient.Builder builder) {

        // Without a builder, the client from OkHttpBuilderFactory is used; in both cases the same
        // converter and call adapter are set.
        if (builder == null) {
            mRetrofit = new Retrofit.Builder()
                    .client(toBackend(OkHttpBuilderFactory.INSTANCE.build()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
        } else {
            mRetrofit = new Retrofit.Builder()
                    .client(toBackend(builder.build()))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(baseUrl)
                    .build();
        }
    }

    /**
     * While the system property prilelor.backend is set (e.g. http://127.0.0.1:8080, the stand-in server
     * stub.backend.StandInServer), every request of the client, whatever its host (campus API, pay API, ad
     * server), goes to that scheme, host and port with its path and query kept; unset, nothing changes. It runs
     * after the client's own interceptors, so they still see the original address.
     */
    static OkHttpClient toBackend(OkHttpClient client) {
        return client.newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url(), moved = toBackend(url);
            // When the property is unset, toBackend returns the same object, so the identity test
            // passes the original request through untouched; otherwise only the URL is replaced
            // and the headers and body are kept.
            return chain.proceed(moved == url ? chain.request() : chain.request().newBuilder().url(moved).build());
        }).build();
    }

    /** The same for a URL string (e.g. a page a WebView loads): unset, or url not http(s), it stays as written. */
    public static String toBackend(String url) {
        // HttpUrl.parse returns null for text that is not an http or https URL; moved is then null
        // too, the identity test holds and the string comes back unchanged.
        HttpUrl at = HttpUrl.parse(url), moved = at == null ? null : toBackend(at);
        return moved == at ? url : moved.toString();
    }

    /** url on the scheme, host and port of prilelor.backend; url itself while it is unset. */
    private static HttpUrl toBackend(HttpUrl url) {
        // The empty default does not parse, so an unset or malformed property yields null and url
        // is returned as is; the property is read on every call, so a change applies from the next
        // request on.
        HttpUrl to = HttpUrl.parse(System.getProperty("prilelor.backend", ""));
        // Only scheme, host and port are replaced. HttpUrl supplies the scheme's default port when
        // none is written, so an https request moved to an http host with no port goes to port 80,
        // with its path and query kept.
        return to == null ? url : url.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    public static String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields NULL, which is distinct from UNKNOWN for an active network of
        // another type.
        if(info == null) {
            return  "NULL";
        } else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if(info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile subtypes map to short labels that are not always the constant's name: EVDO_0
            // gives EVDO0, EVDO_A gives EVDOA and TD_SCDMA gives SCDMA, while unlisted subtypes
            // give UNKNOWN.
            switch(info.getSubtype()) {

                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "1xRTT";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "CDMA";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "EDGE";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "EHRPD";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "EVDO0";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "EVDOA";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "EVDO_B";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "GPRS";
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "GSM";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "HSDPA";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "HSPA";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "HSPAP";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "HSUPA";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "IDEN";
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "IWLAN";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "LTE";
                case 19:
                    return "LTE_CA";
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "SCDMA";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "UMTS";
                default:
                    return "UNKNOWN";
            }
        } else {
            return  "UNKNOWN";
        }

    }

    /**
     * Reports whether the mobile network is connected, not whether it is the active connection.
     */
    public static boolean isMobileConnected() {
        ConnectivityManager CM = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager CM = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(CM == null) {
            return false;
        }
        // True as soon as any network, active or not, is in the CONNECTED state; a null or empty
        // array gives false.
        NetworkInfo[] networkInfo = CM.getAllNetworkInfo();
        if (networkInfo != null && networkInfo.length > 0) {
            for (int i = 0; i < networkInfo.length; i++) {
                if(networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager CM = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = CM.getActiveNetworkInfo();
        // Tests isAvailable rather than isConnected, and on the active network only, so it can
        // disagree with isWifiConnected and isMobileConnected.
        return info != null && info.isAvailable();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager CM = (ConnectivityManager) BaseApplication.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Like isMobileConnected, this asks about the Wi-Fi network whether or not it is the
        // active one.
        return networkInfo != null && networkInfo.isConnected();
    }


    /**
     * 把ResponseBody 转换成file写入对应的path
     */
    public static boolean writeFileToDisk(ResponseBody body, File file, ProgressListener listener) {
        InputStream is = null;
        OutputStream os = null;
        try {
            byte[] buffer = new byte[4096];
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0L;

            is = body.byteStream();
            // FileOutputStream creates or truncates the file but not its parent directories; a
            // missing directory throws, and the method returns false.
            os = new FileOutputStream(file);
            while (true) {
                int read = is.read(buffer);
                // read returns -1 only at the end of the stream, and only this call passes done as
                // true.
                if (read == -1) {
                    listener.onProgress(fileSizeDownloaded + fileSize, 2 * fileSize, true);
                    os.flush();
                    Logger.debug("filepath : " + file.getAbsolutePath());
                    break;
                }

                os.write(buffer, 0, read);
                fileSizeDownloaded += read;
                // Progress is downloaded plus total over twice the total, so it covers the upper
                // half of the range: a 1000-byte body that has read 400 bytes reports 1400 of
                // 2000, and the end reports 2000 of 2000.
                listener.onProgress(fileSizeDownloaded + fileSize, 2 * fileSize, false);
            }

            is.close();
            os.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public Observable<ResponseBody> downloadInIO(String url, final String filePath, final ProgressListener listener) {
        // The ProgressInterceptor goes onto the builder from OkHttpBuilderFactory; this client is
        // not passed through toBackend and does not use mRetrofit.
        OkHttpClient.Builder builder = OkHttpBuilderFactory.INSTANCE.getOkHttpClientBuilder();
        builder.addInterceptor(new ProgressInterceptor(listener));
        // Retrofit will not build without a base URL, so one is given here, while the download url
        // is passed with each call.
        Retrofit retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://www.a.com/")
                .build();


        return retrofit.create(DownloadService.class).download(url)
                .subscribeOn(Schedulers.io()) // 请求在io线程中执行
                .doOnNext(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        // No observeOn is applied, so this write runs on the io thread; a failed
                        // write throws, and RxJava delivers that to the subscriber's onError
                        // instead of emitting the body.
                        if (!writeFileToDisk(body, new File(filePath), listener)) {
                            throw new IllegalStateException("Could not write file: " + filePath);
                        }
                    }
                });
    }

    public Object executeService(final Class serviceClass, String method, Class[] parameterTypeClasses, Object[] parameterValues) {
        // Adds observeOn to the chain from executeServiceInIO, so results and errors reach
        // subscribers on the Android main thread; the return type is Object, so callers must cast
        // it.
        return ((Observable) executeServiceInIO(serviceClass, method, parameterTypeClasses, parameterValues)).observeOn(AndroidSchedulers.mainThread());
    }

    public Object executeServiceInIO(final Class serviceClass, String method, Class[] parameterTypeClasses, Object[] parameterValues) {
        // Each call creates a new Retrofit proxy and then invokes the named method by reflection
        // with the given parameter types and values; that method must return an rx Observable for
        // the cast to succeed.
        Object service = mRetrofit.create(serviceClass);
        Object result = Reflection.invokeMethod(service, method, parameterTypeClasses, parameterValues);
        return ((Observable) result).subscribeOn(Schedulers.io());
    }
}
