package com.sysavex.doctor.model;

import java.io.Serializable;

/*{

	"code": "", // 状态码

	"message": "", // 请求信息

	"data":{

		"phone":“”,

		"name":"",

		"identity":"",

		"headimg":"",

		"credit":"",

		"integral":"",

		“medical_addr":"",

		"user_type":""

		}

}
* 用户登录放回的用户信息
* user_type: 用户类型 0：普通用户 1：长期会员 2：普通医院会员 3：顶级医院会员
* */
public class User implements Serializable {
    public String phone;
    public String name;
    // 1=在校医学生，2=在职医生，3=其它，4=在职护士，5=在职技师
    public String identity;
    /**
     * getIdentity maps identity codes "1" to "5" to labels. Any other value, including null, gives
     * "未知".
     */
    public String headimg;
    public String credit;
    public String integral;
    public String medical_addr;
    /**
     * An int, per the header: 0 is a regular user and 1 to 3 are member tiers.
     */
    public int user_type;
    //不再记录用户的明文密码（登录后不写入，也就不会存进本地文件）
    public String password;
    //是不是有加分的比圣
    public boolean isBethune;

    public String token;

    /**
     * equals is called on the literal, so a null identity falls through to "未知" without a
     * NullPointerException.
     */
    public String getIdentity() {
        return "1".equals(identity) ? "在校医学生" :
                "2".equals(identity) ? "在职医生" :
                        "3".equals(identity) ? "其它" :
                                "4".equals(identity) ? "在职护士" :
                                        "5".equals(identity) ? "在职技师" :
                                                "未知";
    }

}
