/**
 * Replacement for afinal's HTTP part (not served here), on okhttp3 through the shared client of
 * OkHttpUtils: GET as text and file download with resume. Callbacks on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.tsz.afinal.http.AjaxCallBack;
import okhttp3.Request;
import okhttp3.Response;

public class FinalHttp {
    private static final String TAG = "FinalHttp";

    private final Handler main = new Handler(Looper.getMainLooper());
    private String userAgent;
    private int retryCount;

    public void configUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public void get(final String url, final AjaxCallBack<Object> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                // Only get retries here, up to retryCount extra attempts after an IOException;
                // download makes one attempt, unlike afinal, where the configured retry count
                // applies to every request.
                for (int i = 0; i <= retryCount; i++) {
                    try (Response response = execute(newRequest(url).build())) {
                        final int code = response.code();
                        final String message = response.message();
                        final String body = response.body().string();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (code >= 200 && code < 300) {
                                    callBack.onSuccess(body);
                                } else {
                                    callBack.onFailure(null, code, message);
                                }
                            }
                        });
                        return;
                    } catch (IOException e) {
                        Log.e(TAG, "get " + url + " try " + (i + 1), e);
                        error = e;
                    }
                }
                postFailure(callBack, error);
            }
        }).start();
    }

    /**
     * Returns nothing here, while afinal's download returns an HttpHandler through which the
     * caller can stop the transfer.
     */
    public void download(final String url, final String target, final boolean isResume, final AjaxCallBack<File> callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(target);
                Request.Builder builder = newRequest(url);
                long have = 0;
                if (isResume && file.exists()) {
                    have = file.length();
                    builder.header("Range", "bytes=" + have + "-");
                }
                try (Response response = execute(builder.build())) {
                    if (!response.isSuccessful()) {
                        final int code = response.code();
                        final String message = response.message();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(null, code, message);
                            }
                        });
                        return;
                    }
                    boolean append = response.code() == 206;
                    long current = append ? have : 0;
                    final long total = current + response.body().contentLength();
                    file.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            final long now = current;
                            // Progress is posted after every chunk of up to 8192 bytes with no
                            // rate limit, whereas afinal's AjaxCallBack throttles onLoading to its
                            // progress rate and lets it be switched off.
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(total, now);
                                }
                            });
                        }
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (IOException e) {
                    Log.e(TAG, "download " + url, e);
                    postFailure(callBack, e);
                }
            }
        }).start();
    }

    private Request.Builder newRequest(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        return builder;
    }

    private Response execute(Request request) throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }

    private void postFailure(final AjaxCallBack<?> callBack, final IOException e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, 0, e.toString());
            }
        });
    }
}
