/*
 * A plain holder for the last page's button text and background resource id; its fields are set
 * directly.
 */
package com.teltetra.view.base;

/**
 * 最后一页按钮的文字与背景
 */
final class NavigationButtonConfig {
    String text;

    int backgroundResId;
}
