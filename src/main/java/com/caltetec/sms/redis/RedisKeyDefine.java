/*
 * Central list of Redis key and channel names used across the SMS service. Most are String.format
 * patterns: %s accepts any argument as text, while %d needs an integer, so passing a String where
 * %d stands throws IllegalFormatConversionException. Fixed names are used as they stand.
 */
package com.caltetec.sms.redis;

/**
 * Example: String.format(CHANNEL_SEND_QUEUE_KEY, 3, 1) gives "SMS.QUEUE-CHNANEL-3-PRIORITY-1", and
 * String.format(USER_KEY, "abc") gives "SMS.USER-abc".
 */
public class RedisKeyDefine {

    /**
     * 移动的上行
     */
    public static final String PHONE_CMPP = "SMS.PHONE-CMPP";

    /**
     * 联通的上行
     */
    public static final String PHONE_SGIP = "SMS.PHONE-SGIP";

    /**
     * 电信的上行
     */
    public static final String PHONE_SMGP = "SMS.PHONE-SMGP";

    /**
     * 渠道的拥堵情况
     */
    public static final String CHANNEL_SIZE_KEY = "SMS.QUEUE-CHNANEL-%d-SIZE";

    /**
     * 渠道的黑名单
     */
    public static final String CHANNEL_BLACKLIST_KEY = "SMS.CHANNEL-%s-BLACKLIST";

    /**
     * 渠道敏感词
     */
    public static final String CHANNEL_SENSITIVEWORDS_KEY = "SMS.CHANNEL-%s-SENSITIVEWORDS";

    /**
     * 渠道的发送队列
     */
    public static final String CHANNEL_SEND_QUEUE_KEY = "SMS.QUEUE-CHNANEL-%d-PRIORITY-%d";

    /**
     * 客户当日发送量
     */
    public static final String USER_PHONECOUNT_DAY_KEY = "SMS.PHONECOUNT-%s";

    /**
     * 客户当分发送量
     */
    public static final String USER_PHONECOUNT_MIN_KEY = "SMS.PHONECOUNT-%s-%s";
    /**
     * Two-part pattern with no SMS. prefix; formatting it with "a" and "b" gives "a-b".
     */
    public static final String USER_PHONECOUNT_MIN_HASHKEY = "%s-%s";

    /**
     * 客户对号码的发送量
     */
    public static final String USER_PHONECOUNT_USERNAME_MOBILE = "SMS.PHONECOUNT-%s-%s";


    /**
     * 用户的白名单
     */
    public static final String USER_WHITE_LIST = "SMS.USER-%s-WHITELIST";

    /**
     * 用户敏感词库
     */
    public static final String USER_SENSITIVEWORDS_KEY = "SMS.USER-%s-SENSITIVEWORDS";

    /**
     * 系统敏感词库
     */
    public static final String SYS_SENSITIVEWORDS_KEY = "SMS.SYSTEM-SENSITIVEWORDS";
    /**
     * 用户模版
     */
    public static final String USER_TEMPLATE_KEY = "SMS.USER-%s-TEMPLATE";

    /**
     * 系统模版
     */
    public static final String TEMPLATE_SYSTEM_KEY = "SMS.USER-TEMPLATE";
    /**
     * 系统黑名单
     */
    public static final String SYSTEM_BLACKLIST_KEY = "SMS.USER-BLACKLIST";

    /**
     * 用户的黑名单
     */
    public static final String USER_BLACKLIST_KEY = "SMS.USER-%s-BLACKLIST";

    /**
     * 用户的余额提醒
     */
    public static final String USER_KEY_BALANCE_REMIND = "SMS.USER-BALANCE-REMIND-%s";

    /**
     * 用户的测试白名单
     */
    public static final String USER_KEY_TEST = "SMS.USER-TEST-%s";

    /**
     * 用户的key
     */
    public static final String USER_KEY = "SMS.USER-%s";
    /**
     * Has no SMS. prefix, so the same argument gives a different key than USER_KEY: "USER-x"
     * versus "SMS.USER-x".
     */
    public static final String BIGUSER_KEY = "USER-%s";
    /**
     * Fixed key with no placeholder, so it is used without formatting.
     */
    public static final String CORPID_KEY = "SMS.USER-CORPID";

    /**
     * 用户的扩展码
     */
    public static final String USER_KEY_EXT = "SMS.USER-%s-SIGNATURE";
    /**
     * 网关要屏蔽的IP
     */
    public static final String CMPP_IGNORE_IP = "SMS.CMPP-IGNORE-IP";
    /**
     * 状态报告队列
     */
    public static final String USER_REPORT_QUEUE_KEY = "SMS.USER-%s-REPORT";

    /**
     * 上行队列
     */
    public static final String USER_DELIVER_QUEUE_KEY = "SMS.USER-%s-DELIVER";
    
    /**
     * 语音检测结果
     */
    public static final String VOICE_UPLOAD_FILE = "SMS.VOICE.UPLOAD-%s";
    /**
     * 审核短信
     */
    public static final String SMS_PACKAGE_AUDIT = "SMS.PACKAGE.AUDIT";
    
    /**
     * Fixed audit name for the international variant; unlike SMS_PACKAGE_AUDIT it has no SMS.
     * prefix.
     */
    public static final String INTER_SMS_PACKAGE_AUDIT = "INTER.SMS.PACKAGE.AUDIT";
    
    /**
     * Fixed audit name for the voice variant, also without the SMS. prefix.
     */
    public static final String VOICE_SMS_PACKAGE_AUDIT = "VOICE.SMS.PACKAGE.AUDIT";
    /**
     * 国际短信按国家定价
     */
    public static final String INTER_SMS_PRICE_BILL="SMS.USER-%s-PRICEBILL";


    /**
     * 国际短信报告等待队列
     */
    public static final String INTER_SMS_REPORT_WAIT = "INTER.SMS.REPORT.%s-%s.WAIT";//%s-%s 国家码-渠道ID

}
