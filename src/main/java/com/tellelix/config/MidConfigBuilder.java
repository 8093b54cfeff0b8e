/*
 * Gathers app and device settings into one shared MidConfig that is created once and also stored
 * in MidCache under "mid_config_info". Callers run the read steps they need. Each step builds a
 * short-lived reader, takes its value and copies it into the config. The ms.txt and meta-data
 * readers are kept for later key lookups. Order matters: readMS returns null until readMSConfig
 * has created the ms.txt reader, and readAndroidInfo gets a version only after initMetaDataReader.
 * readIdfa falls back to androidId, so readAndroidId should run first, and the OAID path expects
 * initOaidReader to have loaded the OAID library.
 */
package com.tellelix.config;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.common.MidCache;
import com.tellelix.config.entity.MidAndroidInfo;
import com.tellelix.config.entity.MidMSConfig;
import com.tellelix.config.reader.MidAndroidIdReader;
import com.tellelix.config.reader.MidAndroidInfoReader;
import com.tellelix.config.reader.MidAssetsPropertiesReader;
import com.tellelix.config.reader.MidCarrierReader;
import com.tellelix.config.reader.MidImeiReader;
import com.tellelix.config.reader.MidMSConfigReader;
import com.tellelix.config.reader.MidMacReader;
import com.tellelix.config.reader.MidMetaDataReader;
import com.tellelix.config.reader.MidOaidReader;
import com.tellelix.config.reader.MidUdidReader;
import com.tellelix.log.MidLog;

/**
 * mid 配置
 */
public class MidConfigBuilder implements IMidCustomConfigReadable {

    /**
     * Single shared instance, created lazily by getBuilder on its first call.
     */
    private static MidConfigBuilder builder;
    private final MidConfig mConfig;
    private IMidReadable<String> mMSPropertiesReader = null;
    /**
     * Kept once created so readMS and readMetaData can look up keys later; both stay null until
     * their init or read methods have run.
     */
    private IMidReadable<String> mMetaDataReader = null;/**
     * ms.txt 文件读取
     */
    private IMidReadable<String> getPropertiesReader(Context context) {
        // Loads and parses ms.txt only on first use; later calls reuse the same parsed reader.
        if (mMSPropertiesReader == null)
            mMSPropertiesReader = new MidAssetsPropertiesReader(context, "ms.txt");
        return mMSPropertiesReader;
    }
    private MidConfigBuilder() {
        mConfig = new MidConfig();
        // Registers the config in the cache at construction, so the cached object and the value of
        // config() are the same instance that later read calls fill in.
        MidCache.setCache("mid_config_info",mConfig);
    }

    public static MidConfigBuilder getBuilder() {
        if (builder == null) {
            builder = new MidConfigBuilder();
        }
        return builder;
    }

    /**
     * OAID 读取
     */
    public void initOaidReader(Context context) {
        MidOaidReader.init(context);
    }

    /**
     * Manifest.meta-data 读取
     * @param context
     */
    public void initMetaDataReader(Context context) {
        // Only the first call builds the reader; repeated calls keep the existing one and its
        // already fetched meta-data.
        if(mMetaDataReader == null)mMetaDataReader = new MidMetaDataReader(context);
    }

    /**
     *  ms.txt 文件读取
     * @param key
     */
    @Override
    public String readMS(String key) {
        // Null when readMSConfig has not run yet, because that is where the ms.txt reader is
        // created.
        return mMSPropertiesReader!=null?mMSPropertiesReader.read(key):null;
    }

    /**
     * Manifest.meta-data 读取
     * @param key
     */
    @Override
    public String readMetaData(String key) {
        // Null until initMetaDataReader has run, or when the manifest has no such key.
        return mMetaDataReader!=null?mMetaDataReader.read(key):null;
    }

    /**
     * 从 ms.txt 文件中读取 广告信息，参数
     */
    public void readMSConfig(Context context) {
        // Creates the ms.txt reader if needed and copies each parsed field into the shared config,
        // overwriting earlier values; missing keys copy over as null.
        MidMSConfig config = new MidMSConfigReader(getPropertiesReader(context)).read();
        mConfig.appId = config.appId;
        mConfig.midId = config.midId;
        mConfig.appKey = config.appKey;
        mConfig.adsrc = config.adsrc;
        mConfig.openFloat = config.openFloat;
        mConfig.forum = config.forum;
        mConfig.protocol = config.protocol;
        // Appends the mid id as a query parameter to whatever agreementTipsUrl already holds, e.g.
        // a base X and midId 42 give "X?appid=42".
        mConfig.agreementTipsUrl = mConfig.agreementTipsUrl+"?appid="+ config.midId;
    }

    /**
     * 从 context 中读取 MidAndroidInfo信息
     */
    public void readAndroidInfo(Context context) {
        MidAndroidInfo info = new MidAndroidInfoReader(context).read();
        mConfig.device = info.device;
        mConfig.resolution = info.resolution;
        mConfig.packageName = info.packageName;
        mConfig.manufacturer = info.manufacturer;
        mConfig.model = info.model;
        mConfig.osVersion = info.osVersion;
        // Null unless initMetaDataReader ran before this call.
        mConfig.version = readMetaData("mid.sdk.version.name");
    }

    /**
     * 读取 Idfa
     */
    public void readIdfa(Context context) {
        mConfig.context = context;
        // A non-empty IMEI becomes the idfa at once and sets isIdfa; otherwise androidId stands in
        // as idfa until the OAID read may replace it.
        String imei = readImei(context);
        if (TextUtils.isEmpty(imei)) {
            mConfig.idfa = mConfig.androidId;
            // The callback may run right away (cached OAID or failure) or later from the OAID SDK
            // listener; either way it records the OAID and then picks the final idfa through
            // setIdfa.
            readOaid(context, new IMidReadable.AsyncReadableResult<String>() {
                @Override
                public void onResult(String id) {
                    // Keeps an OAID that is already set; a null result is stored as an empty
                    // string, so this field is not null after the callback.
                    if (TextUtils.isEmpty(mConfig.oaid)) {
                        mConfig.oaid = id == null ? "" : id;
                    }
                    setIdfa(context, id);
                }
            });
        } else {
            mConfig.idfa = imei;
            mConfig.isIdfa = true;
        }
    }

    /**
     * 读取 Oaid.
     */
    private void readOaid(Context context, IMidReadable.AsyncReadableResult<String> result) {
        // A new reader per request, so its stored callback serves only this call.
        new MidOaidReader(context).read(result);
    }

    /**
     * 读取 udid
     */
    public void readUdid() {
        IMidReadable<String> reader = new MidUdidReader();
        // The reader resolves the id in its constructor, so this either loads a stored id or
        // creates one immediately.
        mConfig.udid = reader.read();
    }

    /**
     * 读取 mac 地址
     *
     * @param context
     */
    public void readMac(Context context) {
        IMidReadable<String> reader = new MidMacReader(context);
        mConfig.mac = reader.read();
    }

    /**
     * 读取运营商
     */
    public void readCarrier(Context context) {
        IMidReadable<String> reader = new MidCarrierReader(context);
        mConfig.carrier = reader.read();
    }

    /**
     * 读取 androidId
     */
    public void readAndroidId(Context context) {
        IMidReadable<String> reader = new MidAndroidIdReader(context);
        mConfig.androidId = reader.read();
    }

    public void setAdsrc(String adsrc) {
        mConfig.adsrc = adsrc;
    }

    public MidConfig config() {
        return mConfig;
    }

    /**
     * 获取 Imei
     * @param context
     * @return imei
     */
    private String readImei(Context context) {
        // Null when the IMEI cannot be read, because MidImeiReader swallows the error.
        return new MidImeiReader(context).read();
    }

    /**
     * Picks the final idfa from an OAID result: a non-empty id wins; otherwise an existing idfa
     * stays, and an empty one is filled from androidId. Every branch ends with isIdfa true.
     */
    private void setIdfa(Context context, String id) {
        MidLog.d("oaid : " + id);

        if (TextUtils.isEmpty(id)) {
            if (TextUtils.isEmpty(mConfig.idfa)) {
                if (TextUtils.isEmpty(mConfig.androidId)) {
                    // Read on demand because readIdfa may have run before readAndroidId; the value
                    // can still be null afterwards.
                    readAndroidId(context);
                }
                mConfig.idfa = mConfig.androidId;
            }

        } else {
            mConfig.idfa = id;
        }

        mConfig.isIdfa = true;
    }

}
