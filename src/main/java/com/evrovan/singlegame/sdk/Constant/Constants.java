/*
 * Holds the SDK's shared constants: relative server paths and their base hosts, payment result and
 * error codes with messages, request and storage key names, and a few mutable static fields and
 * maps that act as process-wide state. Most members are String or int compile-time constants,
 * which Java inlines into callers, so reading them never runs this class's static initializer.
 * Reading any other static member, such as SAVE_LOG, MAX_MONEY or amountMap, does run it. That
 * initializer builds paths from the external storage directory and from the platform singleton's
 * game config, so Constants must not be initialized before that config exists.
 */
package com.evrovan.singlegame.sdk.Constant;

import android.os.Environment;

import com.evrovan.singlegame.sdk.SogouGamePlatform;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口地址、第三方地址、文件存取路径等常量
 */
public class Constants {

    /**
     * A bare file name with no directory part, so it has to be resolved against some directory
     * before it can be opened.
     */
    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_5.1.0.apk";

    /**
     * Base host for the relative paths below: each path starts with '/' and neither base ends with
     * one, so plain concatenation such as SOGOU_API_SERVER + REGISTER puts exactly one slash
     * between host and path.
     */
    public static final String SOGOU_API_SERVER = "http://gamesdk.example";

    /**
     * Debug-mode base with the same shape as the production one, so any relative path here joins
     * to either without change.
     */
    public static final String SOGOU_API_SERVER_DEBUG_MODE = "http://dev.gamesdk.example";

    /** 设备注册 */
    public static final String REGISTER = "/api/dj/v1/device/register";

    /** 支付宝充值地址 */
    public static final String ALI_PAY_URL = "/api/dj/v1/payment/alipay";

    /** 财付通微信充值地址 */
    public static final String WX_PAY_URL = "/api/dj/v1/payment/weixin";

    /** push */
    public static final String GAME_PUSH = "/api/dj/game/push";

    /** pv统计 服务地址 */
    public static String PV_STATISTICS_SERVER;

    /** pv统计地址 */
    public static final String SOGOU_PV_SERVER = "http://stats.example/pv.gif";

    /** 获取渠道相关配置 */
    public static final String GAME_CHANNEL_CONFIG = "/api/dj/v1/app/config";

    /** 开启预约下载 */
    public static final String SILENT_DOWNLOAD = "/api/dj/v1/preheat/get";

    /** 推送注册接口 */
    public static final String PUSH_REGISTER = "/api/dj/v1/sgpush/register";
    /** 游戏之家弹窗信息 */
    public static final String GAME_INSCREEN = "/api/dj/v1/activity/inscreen";

    /** 根据设备码获取对应的apk地址等信息 */
    public static final String GET_DEVICE_INFO = "/api/dj/v1/device/getDeviceInfo";

    /** 获取游戏列表 /api/dj/v1/activity/recommendList */
    public static final String GAME_RECOMMEND_LIST = "/api/dj/v1/activity/recommendList";

    /** 更多游戏 */
    public static final String GAME_RECOMMEND_MORE = "/api/dj/v1/activity/recommendMore";

    /** 游戏公告 */
    public static final String GAME_NOTICE = "/api/dj/v1/activity/notice";

    /** 按来源注册设备 */
    public static final String DEVICE_LOG = "/api/dj/device/registerBySource";

    /** 反馈回复记录的返回 */
    public static final String FEED_BACK_RECORD = "/api/v1/feedback/list";

    /** 反馈回复记录查看标识 */
    public static final String FEED_BACK_VIEW = "feed_back_view";

    /**
     * Like FEED_BACK_VIEW above, this is a storage key name, not a server path, even though it
     * sits among the endpoint paths.
     */
    public static final String FEED_BACK_VIEW_COUNT = "feed_back_view_count";

    /**
     * Computed once, when Constants is initialized, from the external storage directory at that
     * moment. If that directory were /sdcard, this would be /sdcard followed by three fixed folder
     * names and no trailing separator, so callers must add one before a file name.
     */
    public static final String SDCARD_CACHE_ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Sogou" + File.separator + "Game" + File.separator + "SDK";

    /** 分隔符 */
    public static String COMMA = ",";

    /**
     * Payment results: 0 success, 1 bad parameters, 2 server error, -1 failure, 3 in progress.
     * Together with 3001 and 3002 below, all seven values are distinct, so one int identifies the
     * outcome.
     */
    public static final int PAY_SUCCESS = 0;

    public static final int PAY_PARAMS_ERROR = 1;

    public static final int PAY_SERVER_ERROR = 2;

    public static final int PAY_FAIL = -1;

    public static final int PAY_SOLVING = 3;

    /**
     * Four-digit codes, kept apart from the single-digit results above.
     */
    public static final int PAY_ORDER_SUBMIT_ERROR = 3001;

    public static final int PAY_INVALID_CHANNEL = 3002;

    public static final String SEMICOLON = ";";

    /**
     * A full-width colon. It is a different character from SOLON below, so text split on one is
     * not split on the other.
     */
    public static final String CHINESE_SOLON = "：";

    public static final String SOLON = ":";

    public static final String QU = "区";

    /**
     * Evaluated during class initialization. It calls the platform singleton and reads gameName
     * from its game config. If getGameConfig() returned null there, the field access would throw
     * and Constants would fail to initialize. The result always ends with a separator: for storage
     * /sdcard and gameName Demo it is /sdcard/Demo/.
     */
    public static final String SAVEBASEPATH = Environment.getExternalStorageDirectory().toString() + File.separator + SogouGamePlatform.getInstance().getGameConfig().gameName + File.separator;

    /**
     * Keeps SAVEBASEPATH's trailing separator and adds its own, so in the /sdcard and Demo example
     * it is /sdcard/Demo/log/ and a file name can follow directly.
     */
    public static final String SAVE_LOG = SAVEBASEPATH + "log" + File.separator;

    /**
     * Built the same way, giving /sdcard/Demo/downloadApk/ in that example.
     */
    public static final String SAVE_APK = SAVEBASEPATH + "downloadApk" + File.separator;

    /**
     * Inside Keys the simple name VERSION_CODE resolves to Keys' own "version_code" key, which
     * shadows this one. Write Constants.VERSION_CODE there to reach this value.
     */
    public static final String VERSION_CODE = "2";

    /**
     * Begins with '@', so appending it to a name that already contains '@' would give two of them.
     */
    public static final String ACCOUNT_SUFFIX = "@account.example";

    /**
     * A boxed Integer is not a compile-time constant, so reading this field initializes Constants,
     * with the path setup at SAVEBASEPATH. Arithmetic and comparisons with an int unbox it.
     */
    public static final Integer MAX_MONEY = 100000;

    /**
     * Absolute addresses, unlike the relative paths above, so they are complete as written and are
     * not joined to a base host.
     */
    public static final String SOGOU_ALI_BANK_CALLBACK_URL = "http://pay.example/payresult.do";

    /**
     * Not final and built with literal slashes rather than File.separator. It ends with '/', so a
     * file name can follow directly, and any code may reassign it for the whole process.
     */
    public static String DOWNLOAD_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/sogougame/games/";

    public static final String SOGOU_ALI_BANK_CALLBACK_URL_API = "http://pay.example/api/peakResult.do";

    /**
     * Recommendation kinds 1 and 2. As compile-time constants they can serve as switch case
     * labels.
     */
    public static final int RECOMMEND_TYPE_FLOATING = 1;

    public static final int RECOMMEND_TYPE_EXIT = 2;

    public static final String RECORD = "/api/dj/v1/device/record";

    /**
     * Only this lottery path has the v1 segment; the lucky, detail, history and contact paths
     * below do not, so a change to versioning must be made path by path.
     */
    public static final String LOTTERY_GET = "/api/dj/v1/lottery/get";

    public static final String LOTTERY_LUCKY = "/api/dj/lottery/lucky";

    public static final String LOTTERY_DETAIL = "/api/dj/lottery/detail";

    public static final String LOTTERY_HISTORY = "/api/dj/lottery/history";

    public static final String LOTTERY_CONTACT = "/api/dj/lottery/contentInfo";
    /** 充值默认的选项 */
    public static Map<Integer, String[]> amountMap = new HashMap<Integer, String[]>();

    /**
     * Like amountMap above, this starts empty and is shared, mutable process-wide state: a missing
     * key makes get return null, and HashMap does no synchronization, so writers on several
     * threads need outside locking.
     */
    public static Map<String, String> tipsMap = new HashMap<String, String>();

    /**
     * 接口及本地存储使用的键名
     */
    public static class Keys {

        /**
         * CODE equals URLs.KEY_CODE, but MESSAGE is "message" where URLs.KEY_MSG is "msg", so the
         * two classes cannot be mixed when reading one response.
         */
        public static final String CODE = "code";

        public static final String MESSAGE = "message";

        public static final String ERROR = "error";

        public static final String DETAIL = "detail";

        /****************** 用户信息 **********************/
        public static final String ID = "id";

        public static final String UID = "uid";

        public static final String SID = "sid";

        public static final String CLIENT_ID = "clientId";

        public static final String USER_NAME = "username";

        public static final String PWD = "pwd";

        /**
         * PWD and PASSWORD hold different strings, so a value stored under one key is not found
         * under the other.
         */
        public static final String PASSWORD = "password";

        public static final String API_TOKEN = "api_token";

        /**
         * Camel-case counterpart of API_TOKEN. The strings differ, so a lookup must use the
         * spelling the data was written with.
         */
        public static final String API_TOKEN_V15 = "apiToken";

        public static final String REFRESH_TOKEN = "refresh_token";

        public static final String TOKEN = "token";

        public static final String TOKEN_ID = "token_id";

        public static final String UID_PARAM = "uid_param";

        public static final String TOKEN_PARAM = "token_param";

        public static final String CREATED_AT = "created_at";

        public static final String EXPIRED_AT = "expired_at";

        public static final String USER_TYPE = "user_type";

        public static final String SESSION_TYPE = "session_type";

        public static final String SESSION_ID = "session_id";

        public static final String EMAIL = "email";

        public static final String MOBILE = "mobile";

        public static final String URL_PARAMS = "url_params";

        public static final String PARAMS = "params";

        public static final String URL = "url";

        public static final String APPMODE = "appmode";

        /** 第三方 */
        public static final String THRID_3RD = "3rd";

        public static final String THRID_SINA = "sina";

        public static final String THRID_RENREN = "renren";

        public static final String THIRD_QQ = "qq";

        public static final String POSITION_X = "position_x";

        public static final String POSITION_Y = "position_y";

        /**
         * Not a key name but a mutable, non-volatile flag that starts false. Any code can flip it
         * for the whole process, and without synchronization other threads are not guaranteed to
         * see the change.
         */
        public static boolean IS_BARSHOW = false;

        /*************** 渠道相关 ***************/
        public static final String UPDATE_INFO = "update_info";

        public static final String SHOULD_UPDATE = "should_update";

        public static final String DOWNLOAD_ULR = "download_url";

        public static final String VERSION_NAME = "version_name";

        public static final String VERSION_CODE = "version_code";

        public static final String IS_FORCE_UPDATE = "is_force_update";

        public static final String FlOAT_MENU = "float_menu";

        public static final String LOGIN_TYPE_SEQUENCE = "login_type_sequence";

        public static final String HIDE_CHANNEL = "hide_channel";

        public static final String RECHARGE_CARD_TIPS = "recharge_card";

        /**
         * ALIPAY_TIPS equals the tips string PayMethod.ALI_PAY is built with. PayMethod.ALI_WAP
         * uses "aliwap", which matches neither alipay_wap key below.
         */
        public static final String TENPAY_TIPS = "tenpay";// 财付通

        public static final String ALIPAY_TIPS = "alipay";// 支付宝

        public static final String SCOIN_TIPS = "s";

        public static final String MO9PAY_TIPS = "mo9pay";

        public static final String UNIONPAY_TIPS = "unionpay";

        public static final String ALIPAY_WAP_1_TIPS = "alipay_wap_1";

        public static final String ALIPAY_WAP_2_TIPS = "alipay_wap_2";

        /*************** 登录信息 ***************/
        public static final String LOGIN_ACOUNT_INFO = "login_account_info";

        public static final String LOGIN_ACCOUNT = "login_account";

        /*************** 充值参数 ***************/
        public static final String RATE = "rate";

        public static final String AMOUNT = "amount";

        public static final String PAY_TYPE = "pay_type";

        public static final String PAY_CHANNEL = "pay_channel";

        public static final String PAY_INFO = "pay_info";

        public static final String ORDER_ID = "order_id";

        public static final String RESULT = "result";

        public static final String CARD_TYPE = "card_type";

        public static final String CARD_NO = "card_no";

        public static final String CARD_PASSWORD = "card_password";

        public static final String CARD = "card";

        public static final String GID = "gid";

        public static final String IMEI = "imei";

        public static final String FEEDBACK_MSG = "feedback_msg";

        /*************** sogou支付接口自己返回的 ***************/
        public static final String BARGAINOR_ID = "bargainor_id";

        public static final String TYPE = "type";

        public static final String GOODSURL = "goodsurl";

        public static final String GOODSMETA = "goodsmeta";

        public static final String SEQ = "seq";

        public static final String CHECKSUM = "checksum";

        public static final String PTYPE = "ptype";

        public static final String CURRENCY = "currency";

        public static final String PAYITEM = "payitem";

        public static final String AUTH = "auth";

        public static final String ZONEID = "zoneid";

        /*************** 支付宝参数 ***************/
        public static final String COUNT = "count";

        /**
         * The request key is "page", which differs from URLs.KEY_PAGENO ("pageNo"), so paging keys
         * from the two classes are not interchangeable.
         */
        public static final String PAGE_NUM = "page";

        public static final String PUB_KEY = "pub_key";

        public static final String ALIPAY_PARAM = "alipay_param";

        public static final String SESSION_KEY = "session_key";

        /*************** search ***************/

        public static final String IMG = "img";

        public static final String CONTENT = "content";

        public static final String CONTACT = "contact";

        public static final String EXPRESS_ACCOUNT = "express_account";

        public static final String TIP = "tip";

        /*************** QQ登录 ***************/
        public static final String SSO_ACCESS_TOKEN = "access_token";

        public static final String SSO_PAY_TOKEN = "pay_token";

        public static final String SSO_EXPIRES_IN = "expires_in";

        public static final String SSO_UNIQNAME = "uniqname";

        public static final String SSO_OPENID = "openid";

        public static final String SSO_PF = "pf";

        public static final String SSO_PFKEY = "pfkey";

        /**
         * USER_ID ("userId") and SSO_USERID ("userid") differ only in case. Keys compare
         * case-sensitively, so they address different fields.
         */
        public static final String USER_ID = "userId";

        public static final String DEVICE_ID = "deviceId";

        public static final String APP_DATA = "appData";

        public static final String SOURCE = "source";

        public static final String APPID = "appid";

        /*** 快速登录成功统计时间与回调结果 ****/
        public static final String SSO_LOGIN_COST = "login_cost";

        public static final String SSO_QUERY_AUTHORITY_COST = "query_authority_cost";

        public static final String SSO_AUTHORITY_COST = "authority_cost";

        public static final String SSO_MID_AVATAR = "mid_avatar";

        public static final String SSO_SGID = "sgid";

        public static final String SSO_TINY_AVATAR = "tiny_avatar";

        public static final String SSO_LARGE_AVATAR = "large_avatar";

        public static final String SSO_USERID = "userid";

        public static final String SSO_GENDER = "gender";

        public static final String SSO_OPENKEY = "openkey";

        /**
         * These download keys use camel case, unlike most keys in this class, so they must match
         * the data exactly as written.
         */
        public static final String DOWNLOADURL = "downloadUrl";

        public static final String PRODUCT_NAME = "productName";

        public static final String APKSOURCE = "apkSource";

        public static final String PACKAGENAME = "packageName";

        public static final String ADS_ERROR_EVENT = "ads_error_event";

        public static final String ADS_ICON_URL = "ads_icon_url";

        public static final String ADS_INDEX = "ads_index";

        public static final String ACTION = "action";

        public static final String ACTION_DATA = "action_data";

        public static final String AD_ID = "ad_id";

        public static final String CAPTCHA = "captcha";

        public static final String CAPTCHA_ID = "captcha_id";

        /*** 是否需要登录验证码 */
        public static final String NEED_CAPTCHA = "need_captcha";

        public static final String EXTRAS = "extras";

        public static final String SDK_VERSION = "sdkVersion";

        public static final String MAX_NUM = "max_num";

        public static final String SHOWED = "showed";

        public static final String CID = "cid";

        public static final String JSON_KEY_DETAIL_ANDROID_VESION = "android_version";

        public static final String JSON_KEY_DETAIL_DEVICE_MODEL = "device_model";

        public static final String JSON_KEY_DETAIL_METRICS = "metrics";

        public static final String AMOUNT_EDITABLE = "amountEditable";

        public static final String UDID = "udid";

        public static final String ADID = "adid";
    }

    /**
     * Interface fields are implicitly public static final. Each int code is paired with an MSG_
     * string of the same suffix, and the fifteen codes here are all distinct.
     */
    public interface ErrorCode{
        /**
         * 用户取消操作
         */
        public static final int CANCEL = 10002;

        public static final String MSG_CANCEL = "取消操作";

        public static final int USERS_TYPE = 10003;

        public static final String MSG_USERS_TYPE = "错误用户类型";

        public static final int REGISTE_DEVICE = 10004;

        public static final String MSG_REGISTE_DEVICE = "注册设备出错";

        public static final int APP_CONFIG_ERROR = 10005;

        public static final String MSG_APP_CONFIG_ERROR = "获取配置信息出错";

        public static final int CALL_QQ_SSO = 10006;

        public static final String MSG_CALL_QQ_SSO = "QQ单点登录失败";

        public static final int QQ_SSO_LOGIN = 10007;

        public static final String MSG_QQ_SSO_LOGIN = "QQ单点登录后台出错";

        public static final int USER_OR_PWD = 10008;

        public static final String MSG_USER_OR_PWD = "用户名或密码错误";

        /**
         * Declared out of numeric order: 10001 is the lowest code here, and neither 10009 nor
         * 10015 appears in this interface.
         */
        public static final int NOT_LOGIN = 10001;

        public static final String MSG_NOT_LOGIN = "用户未登陆";

        public static final int USER_NULL = 10010;

        public static final String MSG_USER_NULL = "用户信息为空";

        public static final int PARAM_ERROR = 10011;

        public static final String MSG_PARAM_ERROR = "接口参数错误";

        public static final int PROCESSING_ERROR = 10012;

        public static final String MSG_PROCESSING_ERROR = "正在处理中";

        public static final int SESSION_EXPIRE = 10013;

        public static final String MSG_SESSION_EXPIRE = "登录态失效";

        public static final int GET_ORDER_ERROR = 10014;

        public static final String MSG_GET_ORDER_ERROR = "获取订单号失败";

        public static final int INNER_ERROR = 10017;

        public static final String MSG_INNER_ERROR = "程序内部出错";

        /**
         * Also out of order, since 10016 follows 10017, so check the whole list for a clash before
         * adding a code.
         */
        public static final int QQ_SSO_NONSUPPORT = 10016;

        public static final String MSG_QQ_SSO_NONSUPPORT = "请更新或下载最新QQ版本";
    }

    /**
     * Each constant carries a numeric value and a tips string. The value is separate from
     * ordinal(): ALI_PAY has ordinal 3 but value 4. Both fields have setters, so code should read
     * getValue() rather than derive it from the ordinal.
     */
    public enum PayMethod {
        CHINAMOBILE_PAY(1, "chinamobile"),

        CHINAUINCOM_PAY(2, "chinaunicom"),

        CHINATELECOM_PAY(3, "chinatelecom"),

        ALI_PAY(4, "alipay"),

        MESSAGE_PAY(5, "messagepay"),

        ALI_WAP(6, "aliwap");

        /**
         * Field initializers run before the constructor body, and every constant passes both
         * arguments, so these defaults are always replaced.
         */
        private int value = 0;

        private String tips = "";

        public String getTips() {
            return tips;
        }

        /**
         * Enum constants are single process-wide instances, so setTips on ALI_PAY changes what
         * every caller sees from then on.
         */
        public void setTips(String tips) {
            this.tips = tips;
        }

        PayMethod(int value, String tips) {
            this.value = value;
            this.tips = tips;
        }

        public int getValue() {
            return value;
        }

        /**
         * Same shared-instance rule as setTips: a new value here replaces 4 for ALI_PAY
         * everywhere, and two constants can end up with equal values.
         */
        public void setValue(int value) {
            this.value = value;
        }

    }

    /**
     * These fields are neither final nor constant expressions, so they cannot be switch case
     * labels, and any code may change them.
     */
    public static class AdsAction {

        public static int BROWSERDOWNLOAD = 1;

        public static int BROWSERURL = 2;
    }

    // 支付宝服务地址
    public static final String server_url = "https://msp.alipay.com/x.htm";
}
