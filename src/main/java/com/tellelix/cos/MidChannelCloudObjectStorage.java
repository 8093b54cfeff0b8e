/*
 * Implements the three storage actions against Volcengine TOS. Each action is queued on a
 * single-thread executor, so operations run one after another in submission order. Each gets a
 * TOSV2 client from a cache keyed by bucket and region, does its network work off the main thread,
 * then posts one callback to the main thread. Upload and delete stop at the first failure, while
 * download tries every path and reports each one separately.
 */
package com.tellelix.cos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tellelix.cos.credential.MidFederationTokenProvider;
import com.volcengine.tos.TOSV2;
import com.volcengine.tos.TOSV2ClientBuilder;
import com.volcengine.tos.auth.FederationCredentials;
import com.volcengine.tos.internal.util.TosUtils;
import com.volcengine.tos.model.object.DeleteObjectInput;
import com.volcengine.tos.model.object.GetObjectV2Input;
import com.volcengine.tos.model.object.GetObjectV2Output;
import com.volcengine.tos.model.object.PreSignedURLInput;
import com.volcengine.tos.model.object.PutObjectInput;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 火山引擎 TOS 云存储: 临时密钥来自 MidFederationTokenProvider, endpoint 用 TOS 给该地域的域名.
 * 操作在后台线程依次执行, 结果在主线程回调.
 */
public class MidChannelCloudObjectStorage extends MidBaseChannelCloudObjectStorage {

    private static final String TAG = "MS.cos";

    /**
     * Cached clients keyed as "bucket@region", touched only inside the synchronized client method.
     */
    private final Map<String, TOSV2> clients = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MidChannelCloudObjectStorage(Context context) {
    }

    private synchronized TOSV2 client(String bucket, String region) {
        String name = bucket + "@" + region;
        TOSV2 client = clients.get(name);
        if (client == null) {
            // Uses the first endpoint TOS lists for the region. An unknown region throws, and
            // every calling action catches this and reports failure.
            List<String> endpoints = TosUtils.getSupportedRegion().get(region);
            if (endpoints == null) {
                throw new IllegalArgumentException("no TOS endpoint for region " + region);
            }
            client = new TOSV2ClientBuilder().build(region, endpoints.get(0),
                    new FederationCredentials(new MidFederationTokenProvider(bucket, region, null)));
            clients.put(name, client);
        }
        return client;
    }

    /**
     * TOS 的对象名不以 "/" 开头, 游戏的路径可以
     */
    private static String objectKey(String cosPath) {
        // "/saves/1.dat" becomes "saves/1.dat"; only one leading slash is removed.
        return cosPath.startsWith("/") ? cosPath.substring(1) : cosPath;
    }

    @Override
    void upload(final ActionParams params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Keyed by the caller's original path rather than the trimmed key, in the
                // iteration order of bytesMap.
                final Map<String, String> urls = new LinkedHashMap<>();
                boolean success = true;
                try {
                    TOSV2 tos = client(params.bucket, params.region);
                    for (Map.Entry<String, byte[]> entry : params.bytesMap.entrySet()) {
                        String key = objectKey(entry.getKey());
                        byte[] bytes = entry.getValue();
                        // Stores the bytes with their exact length, then requests a presigned GET
                        // URL valid for the library's default lifetime.
                        tos.putObject(PutObjectInput.builder().bucket(params.bucket).key(key)
                                .content(new ByteArrayInputStream(bytes)).contentLength(bytes.length).build());
                        String url = tos.preSignedURL(PreSignedURLInput.builder().httpMethod("GET")
                                .bucket(params.bucket).key(key).expires(TosUtils.DEFAULT_PRE_SIGNED_TTL).build()).getSignedUrl();
                        urls.put(entry.getKey(), url);
                    }
                } catch (Exception e) {
                    // Any failure ends the loop. urls keeps only the entries finished before it,
                    // and the result is false; a null bytesMap fails the same way.
                    Log.e(TAG, "upload failed", e);
                    success = false;
                }
                // Copied into a final local so the main-thread runnable can capture it.
                final boolean result = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a listener the work still happened, but no one is told.
                        if (params.uploadCosListener != null) {
                            params.uploadCosListener.onUpload(result, urls, params.exData, params.isSelect);
                        }
                    }
                });
            }
        });
    }

    @Override
    void delete(final ActionParams params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> deleted = new ArrayList<>();
                try {
                    TOSV2 tos = client(params.bucket, params.region);
                    for (String path : params.objectList) {
                        tos.deleteObject(DeleteObjectInput.builder().bucket(params.bucket).key(objectKey(path)).build());
                        // A path is recorded only after its delete call returns, in list order.
                        deleted.add(path);
                    }
                } catch (Exception e) {
                    // The first failure ends the loop, so later paths are neither tried nor
                    // listed.
                    Log.e(TAG, "delete failed", e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (params.deleteCosListener != null) {
                            // Full success means every listed path was deleted. A failure on the
                            // third of five paths gives false with the first two in deleted.
                            params.deleteCosListener.onDelete(deleted.size() == params.objectList.size(), deleted, params.exData);
                        }
                    }
                });
            }
        });
    }

    /**
     * 每个对象存到 savePathDir 下同名的路径
     */
    @Override
    void download(final ActionParams params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> fail = new ArrayList<>();
                final List<String> complete = new ArrayList<>();
                for (String path : params.cosPaths) {
                    // Each path has its own try, so a failure is logged and added to fail while
                    // the remaining paths still download.
                    try {
                        GetObjectV2Output object = client(params.bucket, params.region)
                                .getObject(GetObjectV2Input.builder().bucket(params.bucket).key(objectKey(path)).build());
                        // The local file mirrors the object key under savePathDir, so "/a/b.png"
                        // lands at savePathDir/a/b.png, with missing folders created first.
                        File file = new File(params.savePathDir, objectKey(path));
                        file.getParentFile().mkdirs();
                        // Copies in 8 KB chunks until the object stream ends; both streams are
                        // closed even when the copy throws.
                        try (InputStream in = object.getContent(); OutputStream out = new FileOutputStream(file)) {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) > 0) {
                                out.write(buffer, 0, n);
                            }
                        }
                        complete.add(path);
                    } catch (Exception e) {
                        Log.e(TAG, "download failed: " + path, e);
                        fail.add(path);
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (params.downloadCosListener != null) {
                            // Success means nothing failed. complete and fail together cover every
                            // requested path, each in request order.
                            params.downloadCosListener.onDownload(fail.isEmpty(), fail, complete, params.exData);
                        }
                    }
                });
            }
        });
    }
}
