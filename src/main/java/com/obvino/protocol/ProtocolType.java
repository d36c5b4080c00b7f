package com.obvino.protocol;

/**
 * The Parser type;
 */
public enum ProtocolType {

	/**
	 * ********************************************************************
	 * 
	 * 通用协议解析
	 * 
	 */
	PROTOCOL_PARSRE, // 通用协议解析
	PROTOCOL_JSON_PARSRE, //json协议解析

	/**
	 * 
	 * 解析出图片的mypage协议返回后解析为Bitmap，mypage协议找不到对应的图片，
	 * 只能按系统自己的协议解析
	 * 
	 */
	IMAGE_PARSER, // 本地图片
	VERSION_VALIDATION_PARSER, // 版本检查协议
	BOOK_UPDATE_PARSER, // 书籍下载更新章节数

	/**
	 * 
	 * 注册/登录/验证码协议
	 * 
	 */
	LOGIN_PARSER, // 登陆解析
	REG_PARSER, // 注册解析
	VERIFICATION_CODE, // 验证码获取
	CHECK_USER_EXISTS, // 校验用户是否存在
	CHANGE_PW, // 修改密码
	
	/**
	 * 
	 *  startup大分发协议
	 *  
	 */
	START_GET_DATA, // 大分发解析

	/**
	 * 
	 * 短信上行/下行协议
	 * 
	 */
	SMS_DOWN_PARSER, // 短信下发协议
	SMS_CODE_CHECK, // 验证码校验
	
	/**
	 * 
	 * QQ登陆平台特有的协议
	 * 
	 */
	CHECK_QQ_LOGIN, // 检查QQ账号是否登陆
	BIND_QQ, // 账号绑定
	AUTO_LOGIN, // 自动登录接口（先检测）
	AUTO_LOGIN_GO, // 自动登录接口（直接登陆）
	
	MONTHLY_BOOKLIST,//月度锁定书
	MESSAGE_COUNT,//消息数量
	ACTION_RESULT,//用户行为（每日登陆与每日阅读）结果处理
	
	STARTDISPLAYATTIME,//闪屏是否启动弹屏广告(是否获取弹屏广告开关)
	
	NOTPARSER, // 解析放在页面做不在这里做
	GETBOOKCOVERID, // 请求书籍封面Ｉｄ
	STATSICS,
	NEW_USER_BAG//新用户福袋
}
