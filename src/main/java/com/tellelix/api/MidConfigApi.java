/*
 * Static facade over the builder from MidConfigBuilder.getBuilder. Callers use it to read the
 * shared MidConfig and to set adsrc and partner id.
 */
package com.tellelix.api;

import com.tellelix.config.IMidCustomConfigReadable;
import com.tellelix.config.MidConfig;
import com.tellelix.config.MidConfigBuilder;

/**
 * 提供外部读取SDK中的配置
 */
public class MidConfigApi extends MidBaseApi {

	/**
	 * 获取自定义配置读取器
	 */
	public static IMidCustomConfigReadable getCustomConfigReader() {
		return MidConfigBuilder.getBuilder();
	}

	/**
	 * 设置adsrc
	 */
	public static void setAdsrc(String adsrc) {
		MidConfigBuilder.getBuilder().setAdsrc(adsrc);
	}

	/**
	 * 设置partnerId
	 */
	public static void setPartnerId(int partnerId) {
		// Writes partnerId straight onto the config object, while adsrc goes through the builder's
		// setter.
		MidConfigBuilder.getBuilder().config().partnerId = partnerId;
	}

	/**
	 * 获取SDK配置
	 */
	public static MidConfig getMidConfig() {
		return MidConfigBuilder.getBuilder().config();
	}
}
