/*
 * Maps fixed keys of a string reader into a MidMSConfig at construction; MidConfigBuilder supplies
 * the ms.txt properties. Every read variant returns that same object.
 */
package com.tellelix.config.reader;

import com.tellelix.config.IMidReadable;
import com.tellelix.config.entity.MidMSConfig;

/**
 * ms.txt 读取
 */
public class MidMSConfigReader implements IMidReadable<MidMSConfig> {

    /**
     *  ms.txt 读取
     */
    private final MidMSConfig msConfig;

    public MidMSConfigReader(IMidReadable<String> readable) {
        msConfig = new MidMSConfig();
        // Reads all keys right away, so the source reader must already be loaded.
        readMS(readable);
    }

    /**
     * 读取 ms.txt 文件信息
     */
    private void readMS(IMidReadable<String> readable) {
        // Keys missing from the source leave the matching fields null.
        msConfig.appId = readable.read("sdk.appid");
        msConfig.midId = readable.read("mid.appid");
        msConfig.appKey = readable.read("sdk.appkey");
        msConfig.adsrc = readable.read("mid.adsrc");
        // Only the exact string "true" enables the flag; a missing key, "TRUE" or "yes" all give
        // false.
        msConfig.openFloat = "true".equals(readable.read("sdk.float"));
        msConfig.forum = readable.read("sdk.forum");
        msConfig.protocol = readable.read("sdk.protocol");
    }

    /**
     * @inheritDoc
     */
    @Override
    public MidMSConfig read() {
        return msConfig;
    }

    @Override
    public MidMSConfig read(String key) {
        // The key is ignored and the whole parsed config is returned.
        return read();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void read(AsyncReadableResult<MidMSConfig> result) {
        result.onResult(read());
    }


    @Override
    public void read(String key, AsyncReadableResult<MidMSConfig> result) {
        result.onResult(read());
    }
}
