/*
 * Talks to a forum server whose base address comes from the SDK config. getForumUrl builds page
 * links from that base, while share and getForumMsgCount each start a new thread that posts a form
 * through post and then hand the parsed reply to the game's callback on the main thread via
 * mainHandler. post turns every failure into null, and both callers map null to a fixed fallback
 * result instead of throwing.
 */
package com.tellelix;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tellelix.forum.IMidForumMsgCountCallback;
import com.tellelix.forum.IMidForumShareCallback;
import com.tellelix.forum.MidBaseForum;
import com.tellelix.log.MidLog;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 渠道论坛: 地址为 ms.txt 的 sdk.forum, 分享与消息数由论坛服务器回答
 */
public class MidChannelForum extends MidBaseForum {

    /**
     * One OkHttp client is shared by every instance, so all forum requests reuse its connection
     * pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MidChannelForum(Context context) {
        super(context);
    }

    private static String forum() {
        return MidSdk.Config.midConfig().forum;
    }

    /**
     * 该用户的论坛页; 无用户时为论坛首页
     */
    @Override
    public String getForumUrl(String uid) {
        // A null uid gives the bare base address. Otherwise uid is URI-encoded so characters like
        // spaces or & cannot break the query; for example, uid "a b" gives base + "?uid=a%20b".
        return uid == null ? forum() : forum() + "?uid=" + Uri.encode(uid);
    }

    @Override
    public void openCommunityApp(int jumpType) {
        open(null);
    }

    /**
     * 游戏传入用户 id 与图片路径
     */
    @Override
    public void share(final String uid, final String imgPath, final IMidForumShareCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = post("api/share", new FormBody.Builder().add("uid", String.valueOf(uid)).add("img", String.valueOf(imgPath)).build());
                // Success needs a reply whose code field is exactly 0. A missing code defaults to
                // -1 and so counts as failure.
                final boolean success = answer != null && answer.optInt("code", -1) == 0;
                final String msg = answer == null ? "forum unreachable" : answer.optString("message");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(success, msg);
                    }
                });
            }
        }).start();
    }

    @Override
    public void getForumMsgCount(final String uid, final IMidForumMsgCountCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = post("api/msgcount", new FormBody.Builder().add("uid", String.valueOf(uid)).build());
                // An unreachable server and a reply without a count field both report 0 messages.
                final int count = answer == null ? 0 : answer.optInt("count");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(count);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs synchronously, so it must only be called off the main thread. It returns the body
     * parsed as JSON only for a successful status with a body; any other status, a network error
     * or an unparseable body is logged and gives null, and the response is closed on every path.
     */
    private static JSONObject post(String path, FormBody body) {
        try (Response response = client.newCall(new Request.Builder().url(forum() + path).post(body).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? new JSONObject(response.body().string()) : null;
        } catch (Exception e) {
            MidLog.d("forum " + path + " failed: " + e);
            return null;
        }
    }
}
