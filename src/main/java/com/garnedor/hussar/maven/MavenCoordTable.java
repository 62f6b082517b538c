/*
 * Hands each stored string back unchanged, so decodeString always returns its argument, null
 * included.
 */
package com.garnedor.hussar.maven;

/**
 * 字符串隐藏表
 */
public final class MavenCoordTable {

    private MavenCoordTable() {
    }

    /**
     * 取得隐藏的字符串
     * @param stored 表中保存的字符串
     * @return 原样交回保存的字符串
     */
    public static String decodeString(String stored) {
        return stored;
    }
}
