package com.garvivik;

/**
 * 配置文本: 每行一个设置 "[key]value".
 * 第 n 个应用为 "[app<n>]appName checksum clickUrl zipUrl slot enabled" (以空白分隔, enabled 为 1/0).
 */
public class AdConfig {
	public String appName;
	public String checksum;
	public String clickUrl;
	public String zipUrl;
	public int slot;
	public boolean enabled;

	public AdConfig(String cfg, int n) {
		String[] f = findValue(cfg, "[app" + n + "]").split("\\s+");
		appName = f[0];
		if (f.length < 6) {
			return; // 字段不全, isValid() 为 false.
		}
		checksum = f[1];
		clickUrl = f[2];
		zipUrl = f[3];
		slot = Integer.parseInt(f[4]);
		enabled = f[5].equals("1");
	}

	public static boolean hasEntry(String cfg, int n) {
		return findValue(cfg, "[app" + n + "]") != null;
	}

	/**
	 * 以 key 开头的行的其余部分, 没有时为 null.
	 */
	public static String findValue(String cfg, String key) {
		for (String line : cfg.split("\n")) {
			line = line.trim();
			if (line.startsWith(key)) {
				return line.substring(key.length()).trim();
			}
		}
		return null;
	}

	/**
	 * 启用且位置在 1..20 之间.
	 */
	public boolean isValid() {
		return enabled && slot >= 1 && slot <= 20;
	}

	/**
	 * 广告图片直接从 zip 中读取, 不需要解压.
	 */
	public void prepare() {
	}
}
