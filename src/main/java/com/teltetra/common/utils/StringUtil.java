/*
 * Tests for empty strings. The literal match is case-sensitive and made on the untrimmed string,
 * so "NULL" and " null " both count as non-empty.
 */
package com.teltetra.common.utils;

/**
 * 字符串工具
 */
public class StringUtil {
    /**
     * null、空白或"null"时为true
     */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || str.equals("null");
    }
}
