/**
 * Replacement for okhttputils (not served here), on okhttp3: one shared client and form posts.
 * When the system property "stubs.server" is set, requests to hosts ending in ".example" go there.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client;

    private OkHttpUtils() {
        client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String server = System.getProperty("stubs.server");
                HttpUrl url = request.url();
                if (server != null && url.host().endsWith(".example")) {
                    HttpUrl target = HttpUrl.get(server);
                    // Unlike okhttputils, whose client does not reroute requests, this stub
                    // rewrites the URL: path and query stay as they are, and only the scheme, host
                    // and port change to those of the stubs.server URL.
                    url = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            }
        }).build();
    }

    public static synchronized OkHttpUtils getInstance() {
        if (instance == null) {
            instance = new OkHttpUtils();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
