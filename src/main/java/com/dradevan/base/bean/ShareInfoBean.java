/*
 * Share request filled in by the caller and read by PowerWaPresent.
 */
package com.dradevan.base.bean;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 微信分享内容
 */
public class ShareInfoBean {
    public int type;
    public String msg;
    /**
     * Passed unchanged as WeChat's scene; PowerWaPresent also documents 2 for favourites.
     */
    public int share_scope;//0 会话，1 朋友圈
    public String url;
    public String title;
    public String extra_info;
    public Bitmap thum;//缩略图
    /**
     * When set, shareUrl sends this file and ignores url.
     */
    public File file;
}
