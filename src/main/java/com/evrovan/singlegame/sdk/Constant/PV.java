/*
 * Holds the string codes for page-view statistics: page codes naming an area, one operation value,
 * and module names for single events. Most module strings begin with their matching page code and
 * an underscore, such as zhifu_chenggong under zhifu and push_xiazai under push. The xfcd_ pair is
 * the exception, since it matches no page code here.
 */
package com.evrovan.singlegame.sdk.Constant;

public class PV {

    /**
     * Page codes, each a lowercase ASCII word with no separator.
     */
    public static final String PCODE_USER = "user";
    public static final String PCODE_ZHIFU = "zhifu";
    public static final String PCODE_GNX = "gnx";
    public static final String PCODE_YUYUE = "yuyue";
    public static final String PCODE_LOTTERY = "lottery";
    public static final String PCODE_QUIT = "quit";
    public static final String PCODE_ADS = "ads";
    public static final String PCODE_CHOUJIANG = "choujiang";
    public static final String PCODE_PUSH = "push";

    /**
     * The only operation value defined in this class.
     */
    public static final String OP_CLICK = "click";

    /*  用户激活事件  */
    public static final String MODULE_USRE_ACTIVATION = "user_activation";
    /*  支付成功事件  */
    public static final String MODULE_ZHIFU_CHENGGONG = "zhifu_chenggong";
    public static final String MODULE_ZHIFU_ZHIFUBAO = "zhifu_zhifubao";
    public static final String MODULE_ZHIFU_WEIXIN = "zhifu_weixin";
    /*  功能箱展示事件  */
    public static final String MODULE_XFCD_SHOW = "xfcd_show";
    /**
     * Show and hide are separate events, so counting both needs two module names.
     */
    public static final String MODULE_XFCD_HIDE = "xfcd_hide";
    /*  预约下载事件  */
    public static final String MODULE_YUYUE_XIAZAI = "yuyue_xiazai";
    /*  抽奖界面统计  */
    public static final String MODULE_LOTTERY_SHOW = "lottery_show";
    public static final String MODULE_LOTTERY_CLICK = "lottery_click";
    public static final String MODULE_LOTTERY_TAKEPARTIN = "lottery_takepartin";
    public static final String MODULE_LOTTERY_LUCKY = "lottery_lucky";
    /*  退出选择  */
    public static final String MODULE_QUIT_SHOW_ADS = "quit_show_ads";
    public static final String MODULE_QUIT_Q = "quit_q";
    /*  广告设置  */
    public static final String MODULE_ADS_SHOW = "ads_show";
    public static final String MODULE_ADS_YES_EXIT = "ads_yes_exit";
    public static final String MODULE_ADS_BACK_RETURN = "ads_back_return";
    public static final String MODULE_ADS_CANCEL_RETURN = "ads_cancel_return";
    public static final String MODULE_ADS_CLICK = "ads_click";
    /**
     * Ends with an underscore, unlike its neighbours, so appending a suffix such as an index
     * yields a name like ads_error_2. MODULE_ADS_SELECT_DEFAULT below has the same shape.
     */
    public static final String MODULE_ADS_ERROR = "ads_error_";
    public static final String MODULE_ADS_CLOSE = "ads_close";
    public static final String MODULE_ADS_SELECT_DEFAULT = "ads_select_default_";
    /*  抽奖界面统计  */
    public static final String MODULE_CHOUJIANG_ZHANSHI = "choujiang_zhanshi";
    public static final String MODULE_CHOUJIANG_DIANJI = "choujiang_dianji";
    /*  push相关统计  */
    public static final String MODULE_PUSH_XIAZAI = "push_xiazai";
    public static final String MODULE_PUSH_DAODA = "push_daoda";
    public static final String MODULE_PUSH_DIANJI = "push_dianji";
}
