/*
 * Network helpers. getString performs a blocking GET and returns the body or null, and getWebUrl
 * builds page addresses from a path and the saved key. The room and avatar methods post
 * asynchronously through xUtils and report only through the log and, for the avatar,
 * SharedPreferences; their error callbacks do nothing.
 */
package com.renlarix.mobile2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renlarix.mobile2.bean.WebBean;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * 同步GET，返回内容，失败返回null（在子线程调用）
     */
    public static String getString(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Only 200 counts as success; a 204 or 404, for example, returns null without reading
            // the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null, including a 10-second timeout on connecting or between
            // reads.
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early null return and exceptions.
                connection.disconnect();
            }
        }
    }

    public static String getWebUrl(String path, Context context) {
        // With no saved key, string concatenation appends the text null.
        return WebBean.PREFIX + path + WebBean.LINK_TAG + SecretKey.getSecretKey(context);
    }

    //进入房间
    public static void getIntoRoom(String romid, Context context) {
        postRoom(WebBean.GET_INTO_ROOM, romid, context);
    }

    //退出房间
    public static void getOutofRoom(String romid, Context context) {
        postRoom(WebBean.GET_OUTOF_ROOM, romid, context);
    }

    /**
     * path is final because the anonymous callback reads it when logging the server's reply.
     */
    private static void postRoom(final String path, String romid, Context context) {
        RequestParams params = new RequestParams(getWebUrl(path, context));
        // The room id is sent in the form body under romid.
        params.addBodyParameter("romid", romid);
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, path + ": " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 上传头像（异步），返回的图片地址存到 imageHeaderUrl / imageHeaderPath
     */
    public static void upLoadHeadFile(String url, String filePath, Context context) {
        // The callback holds only the application context, so a pending upload does not keep a
        // closed screen alive.
        final Context appContext = context.getApplicationContext();
        RequestParams params = new RequestParams(url);
        params.setMultipart(true);
        // Multipart upload, with the file under the field name file.
        params.addBodyParameter("file", new java.io.File(filePath));
        x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "上传头像: " + result);
                try {
                    // Expects a reply shaped like {"content":{"imgurl":...}}; a missing key or a
                    // non-JSON reply throws JSONException, and nothing is saved.
                    String imgurl = new JSONObject(result).getJSONObject("content").getString("imgurl");
                    SharedPreferences.Editor edit = appContext.getSharedPreferences("imageHeaderUrl", Context.MODE_PRIVATE).edit();
                    edit.putString("imageHeaderPath", imgurl);
                    // commit writes synchronously on the callback's thread.
                    edit.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
