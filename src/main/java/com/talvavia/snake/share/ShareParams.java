/*
 * Plain holder of share settings, with int constants for platform and media type.
 */
package com.talvavia.snake.share;

public class ShareParams {
    //平台
    public static final int All = 0;
    public static final int SharePlatformFacebook= 1;
    public static final int SharePlatformLine = 2;

    //共享的媒体类型
    public static final int ShareMediaTypeText  = 0;    //文字
    public static final int ShareMediaTypeImage = 1;    //图片
    public static final int ShareMediaTypeVideo = 2;    //视频

    public boolean saveAlbum;
    public int platform = -1;
    /**
     * -1 matches none of the constants, so an unset mediaType makes both share classes report an
     * unsupported type.
     */
    public int mediaType = -1;
    public String hashTag = "";
    public String title;    //标题
    public String desc;     //描述
    public String link;     //超链接
    public String imgUrl;   //图片地址
}
