package com.sysavex.doctor.model;

/**
 * {
 * "code": "101",
 * "message": "请求成功！",
 * "data":{
 * "title":"知名专家荟萃，助力学习掌握",
 * "lecurer":[
 * {
 * "type":"5",
 * "name":"",
 * "headimg":"",
 * "content":"1、邀请知名专家参与病例精讲，尤其是外科疾病的相关病例。\r\n2、制定围手术期管理专业精讲课程，缓解麻醉医生知识获取渠道少的困境。\r\n3、直播、点播相结合的课程，方便参学人员理解，强化记忆。",
 * "lecturer_descriptions":""
 * }
 * ]
 * }
 * }
 */

public class Introduce extends BaseDetail {


    /**
     * type : 1
     * hospital 医院
     * department 科室
     * occupation已发表专著
     * descriptions 简介
     * lecturer_descriptions 讲师简介
     */

    public String hospital;
    /**
     * Adds lecturer details to BaseDetail's type, content, headimg and name.
     */
    public String department;
    public String occupation;
    public String descriptions;
    /**
     * The sample content uses \r\n line breaks, so views showing it must handle both characters.
     */
    public String lecturer_descriptions;

}
