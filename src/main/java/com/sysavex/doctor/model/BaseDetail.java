package com.sysavex.doctor.model;

/**
 * {
 * "code": "101",
 * "message": "请求成功！",
 * "data":[
 * {
 * "type":"1",//1为图文，2为视频类型
 * "title":"",//视频图文都有标题字段
 * "fileurl":"",//视频的地址
 * "timestr":"",//视频时间
 * "dir_num":"",//视频目录编号
 * "isFirst":"",//是否是视频第一个视频
 * "content":"",//图文字段
 * "headimg":"",//讲师图片字段
 * "name":"",//讲师名字
 * }
 * ]
 * }
 */
public class BaseDetail {

    /**
     * Shared base of Comment, Introduce and Video. Each adds its own fields on top of these four.
     */
    public int type;
    public String content;//图文字段
    public String headimg;//讲师图片字段
    public String name;//讲师名字
}
