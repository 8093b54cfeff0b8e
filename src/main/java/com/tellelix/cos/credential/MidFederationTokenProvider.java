/*
 * Gives the TOS SDK temporary storage credentials that it fetches from a token service over HTTP.
 * federationToken asks getCosCredentials for a usable credential. That method reuses the cached
 * MidCredential or posts the multipart form built by createCredentialsRequestBody and parses the
 * JSON reply with Gson. The result is wrapped in a FederationToken whose expiration is cut short
 * by 59 seconds.
 */
package com.tellelix.cos.credential;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.volcengine.tos.auth.Credential;
import com.volcengine.tos.auth.FederationToken;
import com.volcengine.tos.auth.FederationTokenProvider;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MidFederationTokenProvider implements FederationTokenProvider {


    private static final String DO_GET_TOKEN = "https://token-service.example/GetToken";

    private static final String[] RESOURCE_LIST = new String[]{
            "/*"
    };

    private MidCredential credentials;

    private final String region;
    private final String cloudType;
    private final String bucket;

    /**
     * 创建 FederationTokenProvider 对象，用于临时授权信息
     *
     * @param bucket 桶
     * @param region 地域
     * @param type   云类型（为空时默认为 HSY）
     */
    public MidFederationTokenProvider(String bucket, String region, String type) {
        this.bucket = bucket;
        this.region = region;
        // A null or empty type falls back to "HSY".
        this.cloudType = TextUtils.isEmpty(type) ? "HSY" : type;
    }

    @Override
    public FederationToken federationToken() {

        if (!getCosCredentials()) {
            return null;
        }

        Log.d("MS", "credentials expiredTime:" + credentials.ExpiredTime);

        // ExpiredTime is taken as epoch seconds. If it is current + 1800, the token expires 1800 -
        // 59 = 1741 seconds from now.
        long current = System.currentTimeMillis() / 1000;

        return new FederationToken().setCredential(new Credential(credentials.TmpSecretId, credentials.TmpSecretKey, credentials.Token)).setExpiration(
                        // 按 ExpiredTime 计算剩余有效期，并提前 59 秒失效
                        LocalDateTime.now().plusSeconds(credentials.ExpiredTime - current - 59));
    }

    private RequestBody createCredentialsRequestBody() {
        Map<String, Object> formBody = new HashMap<String, Object>();
        formBody.put("ActionList", null);
        formBody.put("ResourceList", RESOURCE_LIST);
        formBody.put("Bucket", bucket);
        formBody.put("Region", region);
        formBody.put("CloudType", cloudType);

        Log.d("MS", "credentials data:" + new Gson().toJson(formBody));

        // The whole parameter map goes as one JSON string in the single form field StsParaModel.
        return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("StsParaModel", new Gson().toJson(formBody)).build();
    }

    private MidCredentialResult postRequestCredentials() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        OkHttpClient okHttpClient = builder.build();
        Request request = new Request.Builder().url(DO_GET_TOKEN).post(createCredentialsRequestBody()).build();

        try {
            // execute() is synchronous and blocks the calling thread until the reply arrives. A
            // non-2xx status, a missing body or an IOException each give null.
            Response response = okHttpClient.newCall(request).execute();
            ResponseBody responseBody = response.body();

            if (!response.isSuccessful() || responseBody == null) {
                return null;
            }

            return new Gson().fromJson(responseBody.string(), MidCredentialResult.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Synchronized, so refreshes run one at a time, and a caller waiting behind a refresh can find
     * its result already cached. A failed or rejected fetch keeps the previous credentials. The
     * return value then depends on hasValid of whatever is cached, and no credentials at all gives
     * false.
     */
    private synchronized boolean getCosCredentials() {
        if (credentials != null && credentials.checkCredentialsTime()) {
            return true;
        }

        MidCredentialResult credentialsResult = postRequestCredentials();
        if (credentialsResult != null && credentialsResult.isSuccessful()) {
            credentials = credentialsResult.Data;
        }

        return credentials != null && credentials.hasValid();
    }
}
