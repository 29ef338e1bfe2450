/*
 * Holds, as string constants, the path of every shop server endpoint the models post to, grouped
 * by area. Each model passes one as post's first argument, and a listener compares the reply's url
 * with the same string. All paths are relative and start with /api. Changing a value therefore
 * moves both the request and every listener's url check.
 */
package com.cyveto.yjs.model;

/**
 * Paths of the shop server's endpoints, under Config.serviceUrl(). Callers tell replies apart with
 * url.endsWith(...), so no value ends with another.
 */
public class ProtocolConst {
    // account and session
    public static final String LOGIN = "/api/user/login";
    public static final String SMS_SEND = "/api/user/smssend";
    /**
     * SIGNIN, not LOGIN, is the path LoginModel posts the user name and password to.
     */
    public static final String SIGNIN = "/api/user/signin";
    public static final String USERINFO = "/api/user/info";
    public static final String NICKNAME_MODIFY = "/api/user/nickname";
    public static final String PASSWORD_INFO = "/api/user/passwordinfo";
    public static final String CUPPASS_SET = "/api/password/cupset";
    public static final String CUPPASS_MODIFY = "/api/password/cupmodify";
    public static final String LOGINPASS_MODIFY = "/api/password/loginmodify";
    public static final String SETTING_INFO = "/api/setting/info";
    public static final String SETTING_CHECKCODE = "/api/setting/checkcode";
    public static final String SETTING_BINDMOBILE = "/api/setting/bindmobile";
    public static final String SETTING_SETMAIL = "/api/setting/setmail";
    public static final String SETTING_MODIFYPASSWORD = "/api/setting/modifypassword";
    public static final String GETBACK_CHECKUSERNAME = "/api/getback/checkusername";
    public static final String GETBACK_GETCODE = "/api/getback/getcode";
    public static final String GETBACK_CHECKCODE = "/api/getback/verifycode";
    public static final String GETBACK_UPDATEPWD = "/api/getback/updatepwd";
    public static final String SHARE_CALL_BACK = "/api/share/callback";
    /**
     * RECOMMEND_MEMBER lists referred members, and RECOMMEND_MEMBER_RE one member's commissions by
     * reg_user_id. Both are paged.
     */
    public static final String RECOMMEND_MEMBER = "/api/recommend/members";
    public static final String RECOMMEND_MEMBER_RE = "/api/recommend/commissions";
    public static final String VERSION = "/api/app/version";

    // home and catalogue
    public static final String HOMEDATA = "/api/home/data";
    /**
     * HOME_ZHUANCHANG is the paged new-specials list of HomeModel.fetchNew. HOME_HOT takes the
     * same paging and returns rows of the same type.
     */
    public static final String HOME_ZHUANCHANG = "/api/home/zhuanchang";
    public static final String HOME_HOT = "/api/home/hot";
    public static final String HOME_FLAGSHIP = "/api/home/flagship";
    public static final String HOME_WILL = "/api/home/will";
    public static final String HOME_BRANDS = "/api/home/brandsletter";
    /**
     * HOME_SELF is the paged list of HomeSelfModel.fetchSelf. SELF_LETTERLIST is its letter index,
     * read like HOME_BRANDS through letters rather than fill.
     */
    public static final String HOME_SELF = "/api/home/special";
    public static final String SELF_LETTERLIST = "/api/home/specialletter";
    /**
     * Both personal lists are fetched unpaged by HomePersonalModel.
     */
    public static final String HOME_PERSONAL_ONSALE = "/api/personal/onsale";
    public static final String HOME_PERSONAL_WILLSALE = "/api/personal/willsale";
    public static final String FLAGSHIP_LETTERLIST = "/api/flagship/letterlist";
    public static final String FLAGSHIP_INTRO = "/api/flagship/intro";
    public static final String FLAGSHIP_PHOTO = "/api/flagship/photos";
    public static final String BRANDS_LIST = "/api/brands/list";
    public static final String BRANDS_GOODS = "/api/brands/goods";
    public static final String NEW_LIST = "/api/goods/newlist";
    public static final String CATEGORY = "/api/goods/category";
    public static final String SEARCH = "/api/goods/search";
    public static final String TOPIC_LIST = "/api/topic/goods";
    public static final String TOPIC_INDEX = "/api/topic/index";
    public static final String TOPIC_CHECKCODE = "/api/topic/checkcode";
    public static final String GOODSLIST_FILTER = "/api/goods/filter";
    public static final String GOODSLIST_FILTER2 = "/api/goods/filterall";
    public static final String ZHUANCHANG_DETAIL = "/api/zhuanchang/detail";
    public static final String ZHUANCHANG_ADD = "/api/zhuanchang/add";
    public static final String ZHUANCHANG_DEL = "/api/zhuanchang/del";
    public static final String DESIGNER = "/api/designer";
    public static final String GOODSDETAIL = "/api/goods/detail";
    public static final String GOODSDETAIL_UPDATE = "/api/goods/detailprice";
    public static final String GOODSDESC = "/api/goods/desc";
    public static final String GOODS_ATTR = "/api/goods/attr";
    public static final String COMMENTS = "/api/comments/list";
    public static final String GOODS_COMMENT = "/api/comments/write";
    public static final String COLLECTION_CREATE = "/api/collect/create";
    public static final String COLLECT_DELETE = "/api/collect/delete";
    public static final String COLLECT_LIST = "/api/collect/list";
    public static final String ME_LIST = "/api/cup/list";
    public static final String ME_GOODS_DETAIL = "/api/cup/goodsdetail";

    // cart, checkout, orders, pay
    public static final String CART_LIST = "/api/cart/list";
    public static final String CARTCREATE = "/api/cart/create";
    public static final String CART_BUY = "/api/cart/buynow";
    public static final String CART_UPDATE = "/api/cart/update";
    public static final String CART_DELETE = "/api/cart/delete";
    public static final String CART_CLEAR = "/api/cart/clear";
    public static final String CART_UPDATE_GOODSATTR = "/api/cart/updateattr";
    public static final String CART_TIME = "/api/cart/time";
    public static final String ADDRESS_LIST = "/api/address/list";
    public static final String ADDRESS_ADD = "/api/address/add";
    public static final String ADDRESS_DELETE = "/api/address/delete";
    public static final String ADDRESS_SETDEFAULT = "/api/address/setdefault";
    public static final String REGION = "/api/address/region";
    public static final String CHECKORDER = "/api/flow/checkorder";
    public static final String FLOW_INIT = "/api/flow/init";
    /**
     * FLOW_DOWN2 ends in giftdone, and a url ending "/api/flow/giftdone" does not end with
     * FLOW_DOWN's "/api/flow/done", so url.endsWith still tells the two apart.
     */
    public static final String FLOW_DOWN = "/api/flow/done";
    public static final String FLOW_DOWN2 = "/api/flow/giftdone";
    public static final String CHECKSHIPPING = "/api/flow/checkshipping";
    public static final String BONUS_CHECK = "/api/flow/bonuscheck";
    /**
     * ORDER_LIST takes a type and paging, while ORDER_LIST_PAY takes paging only. Both replies
     * write OrderModel's shared paginated.
     */
    public static final String ORDER_LIST = "/api/order/list";
    public static final String ORDER_LIST_PAY = "/api/order/awaitpay";
    public static final String ORDER_PAY = "/api/order/paypage";
    /**
     * The cancel, delete and affirm-received actions each take an order_id, and
     * ORDER_CANCLE_TAKE_GOODS also a reason. OrderModel posts all of them with no Reply.
     */
    public static final String ORDER_CANCLE = "/api/order/cancel";
    public static final String ORDER_CANCLE_TAKE_GOODS = "/api/order/canceltake";
    public static final String ORDER_DELETE = "/api/order/delete";
    public static final String AFFIRMRECEIVED = "/api/order/affirmreceived";
    /**
     * PAY_INFO answers with the order's amount, wallet balance, order numbers and payment list
     * that PayModel reads. PAY_COD and BALANCE_PAY each take the order_id, BALANCE_PAY also the
     * wallet password.
     */
    public static final String PAY_INFO = "/api/pay/info";
    public static final String PAY_COD = "/api/pay/cod";
    public static final String BALANCE_PAY = "/api/pay/balance";
    public static final String LOGISTICS = "/api/logistics";
    public static final String REFUND_LIST = "/api/refund/list";
    /**
     * REFUND_REQUEST takes the order, the kind, the shipping details and a goods array, built by
     * RefundModel.requestRefund.
     */
    public static final String REFUND_REQUEST = "/api/refund/request";
    public static final String REFUND_ORDERBACK = "/api/refund/orderback";

    // wallet, bank, coupons
    public static final String PACEKT_INFO = "/api/packet/info";
    /**
     * PACEKT_PWD carries a type of 0 to set or 1 to change the wallet password. PACEKT_INFO above
     * is read by both PacketModel and RechargeDetailModel, each taking different fields from its
     * data.
     */
    public static final String PACEKT_PWD = "/api/packet/pwd";
    /**
     * PAY_LIST is the wallet's account log, which PacketDetailModel pages with a uid.
     */
    public static final String PAY_LIST = "/api/packet/log";
    /**
     * RECHARGE lists withdrawals by type, paged. COMMIT_RECHARGE asks for one with an amount and
     * the wallet password. MONEY_RECHARGE is a separate path.
     */
    public static final String RECHARGE = "/api/packet/withdrawals";
    public static final String COMMIT_RECHARGE = "/api/packet/withdraw";
    public static final String MONEY_RECHARGE = "/api/packet/recharge";
    public static final String GET_ALIPAYURL = "/api/packet/alipayurl";
    public static final String BANK_LIST = "/api/bank/list";
    public static final String BANK_BIND = "/api/bank/bind";
    /**
     * REDPAPER takes a flag, 0 for usable and 1 for used and expired, plus paging.
     */
    public static final String REDPAPER = "/api/bonus/redpaper";
    public static final String COUPON = "/api/bonus/coupon";

    // content
    public static final String ARTICLES_CAT = "/api/article/cats";
    /**
     * ARTICLE_LIST takes catid and paging, and ARTICLE_CONTENT takes an article id.
     */
    public static final String ARTICLE_LIST = "/api/article/list";
    public static final String ARTICLE_CONTENT = "/api/article/content";
    /**
     * NOTICE is polled with last_id by NoticeModel.
     */
    public static final String NOTICE = "/api/notice/poll";
    public static final String SURVEY_LIST = "/api/survey/list";
    public static final String SURVEY_SUBMIT = "/api/survey/submit";
    /**
     * LEAVEWORD_ADD takes msg_type, msg_title and msg_content. LEAVEWORD_LIST is paged.
     */
    public static final String LEAVEWORD_ADD = "/api/leaveword/add";
    public static final String LEAVEWORD_LIST = "/api/leaveword/list";
}
