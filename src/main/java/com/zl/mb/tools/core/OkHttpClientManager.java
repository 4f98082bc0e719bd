/*
 * Wraps one shared OkHttpClient for asynchronous form POSTs parsed by Gson and for file downloads.
 * Each request is built on the caller's thread, callback.onStart runs on the main thread where the
 * call is enqueued, and results from OkHttp's worker thread come back through the main-thread
 * Handler via deliverResult, deliverError and deliverProgress. Cookies go through a CookieManager
 * backed by the application's PersistentCookieStore, and cancelAll cancels calls by tag, after
 * which finishCanceled replaces their callbacks.
 */
package com.zl.mb.tools.core;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.$Gson$Types;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zl.mb.application.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp 封装：表单POST、文件下载，cookie 保存在 PersistentCookieStore 中。
 * 所有回调都在主线程执行。
 */
public class OkHttpClientManager {
    /**
     * Created and replaced only inside the synchronized getInstance.
     */
    private static OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    private PersistentCookieStore mCookieStore;
    private Handler mDelivery;
    private Gson mGson;

    private OkHttpClientManager() {
        mCookieStore = MyApp.getInstance().getPersistentCookieStore();
        mOkHttpClient = new OkHttpClient();
        // ACCEPT_ALL stores every cookie a response sets into the application's store and sends
        // matching ones on later requests.
        mOkHttpClient.setCookieHandler(new CookieManager(mCookieStore, CookiePolicy.ACCEPT_ALL));
        mOkHttpClient.setConnectTimeout(MyApp.CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        mOkHttpClient.setReadTimeout(MyApp.SO_TIMEOUT, TimeUnit.MILLISECONDS);
        mOkHttpClient.setWriteTimeout(MyApp.SO_TIMEOUT, TimeUnit.MILLISECONDS);
        mDelivery = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    public static synchronized OkHttpClientManager getInstance() {
        // 与当前 Application 的 cookie 存储绑定
        if (mInstance == null || mInstance.mCookieStore != MyApp.getInstance().getPersistentCookieStore()) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    /**
     * 异步表单POST，结果经 gson 解析为 T
     */
    public static <T> void postAsyn(String url, ResultCallback<T> callback, List<Param> params, String tag) {
        getInstance()._postAsyn(url, callback, params, tag);
    }

    /**
     * 异步下载文件到 destDir/fileName，成功回调保存路径，失败回调 null
     */
    public static void downloadAsyn(String url, String destDir, String fileName,
                                    ResultCallback<String> callback, UIchangeListener listener) {
        getInstance()._downloadAsyn(url, destDir, fileName, callback, listener);
    }

    /**
     * 取消该 tag 下的所有请求
     */
    public static void cancelAll(String tag) {
        if (tag != null) {
            // A null tag is ignored rather than passed to the client.
            getInstance().mOkHttpClient.cancel(tag);
        }
    }

    /**
     * 清除会话 cookie
     */
    public static void destroySession() {
        // Clears every cookie in the shared store, so all later requests start without a session.
        getInstance().mCookieStore.removeAll();
    }

    public List<HttpCookie> getHttpCookies(URI uri) {
        return mCookieStore.get(uri);
    }

    private <T> void _postAsyn(String url, final ResultCallback<T> callback, List<Param> params, String tag) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null) {
            for (Param param : params) {
                // Null values are sent as empty fields.
                builder.add(param.key, param.value == null ? "" : param.value);
            }
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).tag(tag).build();
        // onStart may show a dialog, so it and the enqueue run on the main thread, and onStart
        // always precedes the call.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog pro = callback.onStart();
                final Call call = mOkHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request req, IOException e) {
                        deliverError(call, request, e, callback, pro);
                    }

                    @Override
                    public void onResponse(Response response) {
                        try {
                            // A non-2xx status closes the body and joins the error path; JSON
                            // parse failures reach it too through the catch below.
                            if (!response.isSuccessful()) {
                                response.body().close();
                                throw new IOException("HTTP " + response.code());
                            }
                            String body = response.body().string();
                            // mType comes from the subclass's type argument, so
                            // ResultCallback<UpdateResponse> parses the body into an
                            // UpdateResponse.
                            T result = mGson.fromJson(body, callback.mType);
                            deliverResult(call, result, callback, pro);
                        } catch (Exception e) {
                            deliverError(call, request, e, callback, pro);
                        }
                    }
                });
            }
        });
    }

    private void _downloadAsyn(String url, final String destDir, final String fileName,
                               final ResultCallback<String> callback, final UIchangeListener listener) {
        final Request request = new Request.Builder().url(url).build();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog pro = callback.onStart();
                final Call call = mOkHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Request req, IOException e) {
                        e.printStackTrace();
                        // Download failures are reported as onResponse(null), never onError, so
                        // callers must check for null.
                        deliverResult(call, null, callback, pro);
                    }

                    @Override
                    public void onResponse(Response response) {
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            if (!response.isSuccessful()) {
                                throw new IOException("HTTP " + response.code());
                            }
                            // contentLength is -1 when unknown; then no intermediate progress is
                            // sent and only the non-empty check below applies.
                            long total = response.body().contentLength();
                            File dir = new File(destDir);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File file = new File(dir, fileName);
                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            byte[] buf = new byte[2048];
                            long sum = 0;
                            int len;
                            int lastPercent = -1;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                                sum += len;
                                // 进度按百分比变化通知，100% 只在结束时通知一次
                                if (total > 0 && sum < total) {
                                    int percent = (int) (sum * 100 / total);
                                    if (percent != lastPercent) {
                                        lastPercent = percent;
                                        deliverProgress(listener, sum, total, false);
                                    }
                                }
                            }
                            fos.flush();
                            // An empty body or a byte count that differs from the announced length
                            // counts as failure.
                            if (sum == 0 || (total > 0 && sum != total)) {
                                throw new IOException("下载不完整：" + sum + "/" + total);
                            }
                            // Passing sum as both values makes the done call show a full bar even
                            // when the length was unknown.
                            deliverProgress(listener, sum, sum, true);
                            deliverResult(call, file.getAbsolutePath(), callback, pro);
                        } catch (IOException e) {
                            e.printStackTrace();
                            deliverResult(call, null, callback, pro);
                        } finally {
                            try {
                                if (is != null) is.close();
                            } catch (IOException ignored) {
                            }
                            try {
                                if (fos != null) fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                });
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // Runs at once on the main thread, otherwise posts to it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mDelivery.post(runnable);
        }
    }

    private void deliverProgress(final UIchangeListener listener, final long bytesRead, final long total,
                                 final boolean done) {
        if (listener == null) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                listener.progressUpdate(bytesRead, total, done);
            }
        });
    }

    private <T> void deliverResult(final Call call, final T result, final ResultCallback<T> callback,
                                   final ProgressDialog pro) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the posted runnable runs, so a cancel between receiving the
                // response and delivery still suppresses the callback.
                if (call.isCanceled()) {
                    finishCanceled(callback, pro);
                    return;
                }
                callback.onResponse(result);
                // onFinish runs only when onStart returned a dialog, as the onStart contract
                // states.
                if (pro != null) {
                    callback.onFinish(pro);
                }
            }
        });
    }

    private <T> void deliverError(final Call call, final Request request, final Exception e,
                                  final ResultCallback<T> callback, final ProgressDialog pro) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    finishCanceled(callback, pro);
                    return;
                }
                callback.onError(request, e);
                if (pro != null) {
                    callback.onFinish(pro);
                }
            }
        });
    }

    /**
     * 已取消的请求不再回调结果，只关闭仍挂在窗口上的加载框
     */
    private <T> void finishCanceled(ResultCallback<T> callback, ProgressDialog pro) {
        // Only closes a dialog that is still showing and attached, so a dialog whose window is
        // gone is left alone.
        if (pro != null && pro.isShowing() && pro.getWindow() != null
                && pro.getWindow().getDecorView().isAttachedToWindow()) {
            callback.onFinish(pro);
        }
    }

    public static class Param {
        public String key;
        /**
         * May be null; _postAsyn sends null as an empty field.
         */
        public String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static abstract class ResultCallback<T> {
        /**
         * Captured once per instance in the constructor and used as the Gson target type.
         */
        Type mType;

        public ResultCallback() {
            // Must be subclassed with a concrete type argument, typically as an anonymous class; a
            // subclass without one throws here.
            mType = getSuperclassTypeParameter(getClass());
        }

        static Type getSuperclassTypeParameter(Class<?> subclass) {
            Type superclass = subclass.getGenericSuperclass();
            if (superclass instanceof Class) {
                throw new RuntimeException("Missing type parameter.");
            }
            ParameterizedType parameterized = (ParameterizedType) superclass;
            // canonicalize turns the reflected argument into a type Gson can use, including nested
            // generics such as List<Foo>.
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);

        /**
         * 请求发出前在主线程调用，返回的加载框会传给 onFinish；返回 null 时不调用 onFinish
         */
        public abstract ProgressDialog onStart();

        public abstract void onFinish(ProgressDialog pro);
    }

    public interface UIchangeListener {
        /**
         * Called on the main thread; done is true once, at the end, with bytesRead equal to total.
         */
        void progressUpdate(long bytesRead, long total, boolean done);
    }
}
