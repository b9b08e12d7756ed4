// Replacement for the Fast Android Networking library's request, written from this app's calls.
// The requests are handed on to OkHttp and run asynchronously; every answer reaches its listener
// on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A built request. It is sent by getAsJSONObject, getAsString or startDownload. */
public class ANRequest {

    /**
     * One shared default OkHttpClient serves every request, and no call here replaces it; the
     * library lets the app supply its own client through AndroidNetworking.initialize(context,
     * okHttpClient).
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;
    private final String dirPath;
    private final String fileName;
    private DownloadProgressListener progressListener;

    ANRequest(Request request, String dirPath, String fileName) {
        this.request = request;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    /** Answers with the body as a JSON object; an HTTP status >= 400 or a body that is no JSON object is an error. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        send(new Reader() {
            @Override
            public void read(Response response) throws IOException {
                final String body = response.body().string();
                final JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (JSONException e) {
                    failed(new ANError("The answer is not a JSON object", response, e));
                    return;
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(json);
                    }
                });
            }

            @Override
            public void failed(final ANError error) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        });
    }

    /** Answers with the body as text; an HTTP status >= 400 is an error. */
    public void getAsString(final StringRequestListener listener) {
        send(new Reader() {
            @Override
            public void read(Response response) throws IOException {
                final String body = response.body().string();
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(body);
                    }
                });
            }

            @Override
            public void failed(final ANError error) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        });
    }

    /** Writes the body to dirPath/fileName (the directory is created), reporting progress on the way. */
    public void startDownload(final DownloadListener listener) {
        send(new Reader() {
            @Override
            public void read(Response response) throws IOException {
                File dir = new File(dirPath);
                dir.mkdirs();
                File file = new File(dir, fileName);
                final long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        progress(done, total);
                    }
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete();
                    }
                });
            }

            @Override
            public void failed(final ANError error) {
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(error);
                    }
                });
            }
        });
    }

    private void progress(final long done, final long total) {
        final DownloadProgressListener listener = progressListener;
        if (listener != null) {
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(done, total);
                }
            });
        }
    }

    private interface Reader {
        void read(Response response) throws IOException;

        void failed(ANError error);
    }

    private void send(final Reader reader) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                reader.failed(new ANError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.code() >= 400) {
                        // The error response's body is never read into the error, so the listener
                        // gets only the status code and message inside the text; the library's
                        // ANError, by contrast, carries the error code and error body through
                        // getErrorCode and getErrorBody.
                        reader.failed(new ANError("HTTP " + response.code() + " " + response.message(), response, null));
                    } else {
                        reader.read(response);
                    }
                } catch (IOException e) {
                    reader.failed(new ANError(e.getMessage(), response, e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Collects a request's parts. A null parameter value is sent as "". */
    public static class Builder {
        private final String url;
        private final boolean multipart;
        private final String dirPath;
        private final String fileName;
        private final List<String[]> params = new ArrayList<>();
        private final List<Object[]> files = new ArrayList<>();
        private Object tag;

        public Builder(String url, boolean multipart, String dirPath, String fileName) {
            this.url = url;
            this.multipart = multipart;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public Builder addBodyParameter(String key, String value) {
            params.add(new String[]{key, value == null ? "" : value});
            return this;
        }

        public Builder addMultipartParameter(String key, String value) {
            return addBodyParameter(key, value);
        }

        public Builder addMultipartFile(String key, File file) {
            files.add(new Object[]{key, file});
            return this;
        }

        /**
         * The tag is only handed to OkHttp's request here, and nothing in these stubs cancels by
         * it; the library instead keys AndroidNetworking.cancel(tag) on this tag.
         */
        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /** OkHttp runs requests in the order they come, so the priority is accepted and not used. */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            Request.Builder request = new Request.Builder().url(url).tag(tag);
            if (multipart) {
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                for (String[] p : params) {
                    body.addFormDataPart(p[0], p[1]);
                }
                for (Object[] f : files) {
                    File file = (File) f[1];
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                    body.addFormDataPart((String) f[0], file.getName(), RequestBody.create(mediaType, file));
                }
                request.post(body.build());
            } else if (dirPath == null) {
                FormBody.Builder body = new FormBody.Builder();
                for (String[] p : params) {
                    body.add(p[0], p[1]);
                }
                request.post(body.build());
            }
            return new ANRequest(request.build(), dirPath, fileName);
        }
    }
}
