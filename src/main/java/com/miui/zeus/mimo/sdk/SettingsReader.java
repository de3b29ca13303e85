package com.miui.zeus.mimo.sdk;

/**
 * 配置读取接口.
 */
public interface SettingsReader {
    /**
     * 读取指定 key 的字符串值.
     *
     * @param key 配置项键名
     * @return 配置值
     */
    String getString(String key);

    /**
     * 读取指定 key 的布尔值.
     *
     * @param key          配置项键名
     * @param defaultValue 默认值
     * @return 配置值
     */
    boolean getBoolean(String key, boolean defaultValue);

    String getSecureString(String key);

    /**
     * 读取指定 key 的字符串内容.
     *
     * @param key 配置项键名
     * @return 配置值
     */
    String getEncryptedString(String key);
}
