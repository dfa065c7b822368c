/*
 * Builds the URL of each server endpoint by appending a fixed path to the shared static base
 * DOMAIN. Every getter concatenates at call time, so a URL reflects whatever DOMAIN holds when it
 * is requested; initAPI should therefore run before any URL is built and stored. initAPI replaces
 * the base only when the system property api.domain is set and non-empty. aginPlay alone returns a
 * fixed address that ignores DOMAIN. Several getters return a partial URL ending in "?" or "aid=",
 * which the caller completes with query text.
 */
package com.sysavex.doctor.net;

public class API {


    public static String DOMAIN ="https://api.example/";

    /**
     * Reads the property on each call. Calling it again after the property changes picks up the
     * new value, but URL strings already built keep the old base.
     */
    public static void initAPI(){
        // The server can be set from outside: system property api.domain, e.g. "http://host:port/"
        String domain = System.getProperty("api.domain");
        // A null or empty property leaves the default base in place, so an empty value cannot
        // blank out the prefix.
        if (domain != null && domain.length() > 0) {
            // The value is not validated; it becomes the prefix of every endpoint exactly as
            // given.
            DOMAIN = domain;
        }
    }
    /**
     * Marking a static method final only stops subclasses from hiding it. It does not freeze the
     * URL, which still follows DOMAIN.
     */
    public static final String getBanner(){
        return DOMAIN +"apiv1_banner/";
    }

    public static final String getiteratureGuide(){
        return DOMAIN +"apiv1_home/literatureGuide/";
    }

    /**
     * This path is returned without a trailing slash, while the literature and guide list paths
     * below keep one.
     */
    public static final String getNewsList(){
        return DOMAIN +"apiv1_article/list";
    }

    public static final String getLiteratureList(){
        return DOMAIN +"apiv1_literature/list/";
    }
    public static final String getGuideList(){
        return DOMAIN +"apiv1_guide/list/";
    }


    //验证码
    public static String captcha() {
        // Path segments keep their case exactly as written, so "Apiv1_code" is sent with its
        // capital letter as part of the URL.
        return DOMAIN+"Apiv1_code/authcode";


    }

    //判断验证码是否正确
    public static String CompareCatcha() {
        return DOMAIN+"Apiv1_code/ckauthcode";


    }

    //用户注册
    public static String register() {
        return DOMAIN + "Apiv1_Reg";
    }

    //用户登陆
    public static String login() {
        return DOMAIN + "Apiv1_Login";
    }

    //修改密码
    public static String modifyPassword() {
        return DOMAIN + "apiv1_editpwd";
    }

    //重置密码
    public static String resetPassword() {
        return DOMAIN + "apiv1_repwd";
    }

    //用户协议
    public static String userProtocol() {
        return DOMAIN + "apiv1_agreement";
    }

    //修改个人信息
    public static String presonInfoUpdate() {
        return DOMAIN + "apiv1_user/edit";
    }

    //上传图片
    public static String uploadUserPhoto() {
        return DOMAIN + "apiv1_user/edithead";
    }

    //获取个人信息
    public static String userInfo() {
        return DOMAIN + "apiv1_user/info";
    }

    //回看列表
    public static String oldPlayList() {
        return DOMAIN + "apiv1_Playback/past";
    }

    //回看详情
    public static String oldPlayDetail() {
        return DOMAIN + "apiv1_Playback/detail";
    }

    //意见反馈
    public static String feedBack() {
        return DOMAIN + "apiv1_feedback";
    }

    //预告直播列表
    public static String advancePlayList() {
        return DOMAIN + "apiv1_live/trailer";
    }

    //报名接口
    public static String playRegisterName() {
        return DOMAIN + "apiv1_live/register";
    }

    //直播间评论列表
    public static String commnetList() {
        return DOMAIN + "apiv1_live/commentList";
    }

    //线上列表评论列表
    public static String onlineCommnetList() {
        return DOMAIN + "apiv1_course/commentList";
    }

    //专访评论列表
    public static String interviewCommnetList() {
        return DOMAIN + "apiv1_interview/commentlist";
    }


    //专访评论发送
    public static String interviewSendCommnet() {
        return DOMAIN + "apiv1_interview/commentsend";
    }

    //线上列表评论发送
    public static String onlineSendComment() {
        return DOMAIN + "apiv1_course/commentSend";
    }

    //回看评论列表
    public static String oldCommnetList() {
        return DOMAIN + "apiv1_playback/commentList";
    }

    //发表评论
    public static String sendCommnet() {
        return DOMAIN + "apiv1_live/commentSend";
    }

    //回看评论接口
    public static String sendOldCommnet() {
        return DOMAIN + "apiv1_playback/commentSend";
    }

    //直播详情接口
    public static String playDetail() {
        return DOMAIN + "apiv1_live/detail";
    }

    //播间ppt列表
    public static String playIntruduce() {
        return DOMAIN + "apiv1_live/introduce";
    }

    //回看ppt列表
    public static String oldPlayIntruduce() {
        return DOMAIN + "apiv1_playback/introduce";
    }

    //课程列表接口
    public static String onlineCourse() {
        return DOMAIN + "apiv1_Course/list";
    }

    //线上详情
    public static String onlineCourseDetail() {
        return DOMAIN + "apiv1_course/detail";
    }

    //购买课程
    public static String buyOnlineCourse() {
        return DOMAIN + "apiv1_course/buy";
    }

    //课程学习完成接口
    public static String completeOnlineCourse() {
        return DOMAIN + "apiv1_course/complete";
    }


    //微信支付接口
    public static String weixinPay() {
        return DOMAIN + "apiv1_wxpay/index";
    }

    //阿里支付接口
    public static String aliPay() {
        return DOMAIN + "apiv1_zfbpay/index";
    }

    //购买历史接口
    public static String purchaseHistory() {
        return DOMAIN + "apiv1_user/coursebuy";
    }

    //文献详情
    public static String articleDetail() {
        return DOMAIN + "apiv1_Literature/detail";
    }

    //指南详情
    public static String guideDetail() {
        return DOMAIN + "apiv1_guide/detail";
    }

    //点击Banner详情
    public static String getBannerDetail() {
        return DOMAIN + "apiv1_article/detail?aid=";
    }

    //升级检查
    public static final String upgrade() {
        return DOMAIN + "apiv1_cfg/upgrade";
    }

    //推送
    public static final String pushToken() {
        return DOMAIN + "apiv1_cfg/updateptk";
    }

    //考试结果统计
    public static final String examResult() {
        return DOMAIN + "apiv1_topic/result";
    }

    //再次播放
    public static final String aginPlay() {
        // Ignores DOMAIN and initAPI entirely, so this address stays the same whatever base is
        // configured.
        return "http://course/again";
    }

    //按钮提示接口
    public static final String buttonExam() {
        return DOMAIN + "apiv1_topic/kaoshibtn";
    }

    //推荐课程
    public static final String recommend() {
        return DOMAIN + "apiv1_Course/recommend";
    }

    //在线大学课程列表
    public static final String collegeList() {
        // Returns the same path as onlineCourse, so both getters yield an identical URL.
        return DOMAIN + "apiv1_Course/list";
    }

    //文献相关推荐标题
    public static final String relevantArticle() {
        return DOMAIN + "apiv1_literature/relevant";
    }

    //指南相关推荐标题
    public static final String relevantGuide() {
        return DOMAIN + "apiv1_guide/relevant";
    }

    //新闻相关推荐标题
    public static final String relevantNews() {
        return DOMAIN + "apiv1_article/relevant";
    }

    //文献评论列表
    public static final String articleCommnetList() {
        return DOMAIN + "apiv1_literature/commentList";
    }

    //指南评论列表
    public static final String guideCommnetList() {
        return DOMAIN + "apiv1_guide/commentList";
    }

    //指南评论发送
    public static final String guideCommnet() {
        return DOMAIN + "apiv1_guide/commentSend";
    }

    //文献评论发送
    public static final String articleCommnet() {
        return DOMAIN + "apiv1_literature/commentSend";
    }

    //新闻详情
    public static final String newsDetail() {
        // Same path as getBannerDetail but without the "?aid=" suffix.
        return DOMAIN + "apiv1_article/detail";
    }

    //获取招聘列表
    public static final String getJob() {
        return DOMAIN + "apiv1_job/list";
    }

    //获取招聘详情
    public static final String jobDetail() {
        return DOMAIN + "apiv1_job/jobdetail";
    }

    //招聘公司详情
    public static final String companyDetail() {
        return DOMAIN + "apiv1_job/companydetail";
    }

    //讲师列表
    public static final String lecturerList() {
        return DOMAIN + "apiv1_lecturer/list";
    }

    //讲师详情
    public static final String lecturerDetail() {
        return DOMAIN + "apiv1_lecturer/course";
    }

    //培训列表
    public static final String trainList() {
        return DOMAIN + "apiv1_train/list";
    }

    //培训详情
    public static final String trainDetail() {
        return DOMAIN + "apiv1_train/detail";
    }  //培训系列课程

    public static final String seriesCourseList() {
        return DOMAIN + "apiv1_series/list";
    }

    //培训系列课程详情
    public static final String seriesCourseDetailList() {
        return DOMAIN + "apiv1_series/courselist";
    }

    //保存
    public static final String save() {
        return DOMAIN + "apiv1_keep/index";
    }

    //取消保存
    public static final String dismissSave() {
        return DOMAIN + "apiv1_nokeep/index";
    }

    //点赞
    public static final String good() {
        return DOMAIN + "apiv1_good/index";
    }

    //取消点赞
    public static final String dismissGood() {
        return DOMAIN + "apiv1_nogood/index";
    }

    //我的收藏列表
    public static final String collectionList() {
        return DOMAIN + "apiv1_mykeep/list";
    }

    //我的点播播放历史
    public static final String watchHistory() {
        return DOMAIN + "apiv1_plaied/list";
    }

    //取消收藏
    public static final String noKeep() {
        // Returns the same path as dismissSave.
        return DOMAIN + "apiv1_nokeep/index";
    }

    //专访列表
    public static final String interviewList() {
        return DOMAIN + "apiv1_interview/list";
    }

    //专访详情
    public static final String interviewDetail() {
        return DOMAIN + "apiv1_interview/detail";
    }

    //上传图片
    public static final String upLoadImage() {
        return DOMAIN + "apiv1_posts/upload";
    }

    //发表动态
    public static final String sendPost() {
        return DOMAIN + "apiv1_posts/postssend";
    }

    //动态评论发送
    public static final String postSendComment() {
        return DOMAIN + "apiv1_posts/commentSend";
    }

    //动态评论列表
    public static final String postCommentList() {
        return DOMAIN + "apiv1_posts/commentList";
    }

    //动态列表
    public static final String postList() {
        return DOMAIN + "apiv1_posts/list";
    }

    //动态详情
    public static final String postDetail() {
        return DOMAIN + "apiv1_posts/detail";
    }

    //指南详情
    public static final String guideDetail2() {
        // Ends in "?" so the caller appends query parameters. The page is the same one that
        // articleDetail2 returns.
        return DOMAIN + "page/xtzx_wxxq.html?";
    }

    //新闻详情
    public static final String newDetail2() {
        return DOMAIN + "page/xtzx_xwxq.html?";
    }

    //文献详情
    public static final String articleDetail2() {
        return DOMAIN + "page/xtzx_wxxq.html?";
    }

    //开始考试题目
    public static final String examBeagin() {
        return DOMAIN + "apiv1_topic/kaoshi";
    }

    //我的动态
    public static final String MyPost() {
        return DOMAIN + "apiv1_posts/myposts";
    }

    //阿里支付通知
    public static final String AliNoticeUrl() {
        // Also built from DOMAIN, so changing the base moves this notification address too.
        return DOMAIN + "apiv1_notifyzfb/index";


    }
}
