package com.selvora.xianjian.entity;

import java.util.List;

/**
 * Unity 传入的云存储参数
 */
public class MidCosInfo {
    public String playerId;
    public String bucket;
    public String region;
    public String exData;
    public List<String> imagePath;
    public List<String> cosPaths;
    public String saveDirPath;
    public List<String> filePaths;
    public String cosDirPath;
}
