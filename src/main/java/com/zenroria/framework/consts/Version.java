package com.zenroria.framework.consts;

/**
 * 服务端版本信息(apk/version.data)
 * @path com.zenroria.framework.consts.Version
 *
 */
public class Version {

	/** 版本号 **/
	private int version;

	/** 安装包地址 **/
	private String url;

	/** 更新内容 **/
	private String content;

	public int getVersion() {
		return version;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}
}
