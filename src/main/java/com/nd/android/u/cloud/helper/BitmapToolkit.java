package com.nd.android.u.cloud.helper;

/**
 * 图片工具：与com.quasator.gif.BitmapToolkit是同一个工具，相册和头像裁剪按此名调用
 */
public class BitmapToolkit extends com.quasator.gif.BitmapToolkit {
}
