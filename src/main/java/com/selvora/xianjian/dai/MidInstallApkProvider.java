package com.selvora.xianjian.dai;

import androidx.core.content.FileProvider;

/**
 * file provider 安装apk
 */
public class MidInstallApkProvider extends FileProvider {
}
