/*
 * Upload callback; MidProfilePhoto reports a failed crop here with an empty map.
 */
package com.tellelix.cos.listener;

import java.util.Map;

/**
 * 上传结果: result 为 cos 路径 -> 访问地址
 */
public interface IMidUploadCosListener {
    void onUpload(boolean success, Map<String, String> result, String exData, boolean isSelect);
}
