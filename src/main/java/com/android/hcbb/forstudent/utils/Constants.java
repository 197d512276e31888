/*
 * Compile-time string constants for the app: one server base address, many endpoint paths, a photo
 * folder path, key names and a success code. The endpoint paths sit under the /api/go, /api/dz and
 * /api/tkd prefixes and carry no host. GET_MSGNOTICEINFO is the one URL here with BASE_URL already
 * joined in. MethodUtils appends PATH to the external storage directory to get the folder for
 * captured and compressed photos. Every field is a static final String built from literals, so its
 * value is inlined into callers at compile time, and changing one means recompiling them.
 */
package com.android.hcbb.forstudent.utils;

/**
 * Holds only static fields and no methods. REQUEST_SUCCESS_CODE is the string "1", so a status
 * value must be compared with it by string equality, not as a number.
 */
public class Constants {

	/**
	 * BASE_URL has no trailing slash and every endpoint path starts with one, so BASE_URL +
	 * REQUEST_LOGIN gives exactly one slash between host and path. GET_MSGNOTICEINFO already
	 * contains this base and ends with a slash, so nothing should be prefixed to it again.
	 */
	public final static String BASE_URL = "http://api.school-portal.example";

	// 照片存放位置
	public final static String PATH = "/HCBB/takepicture/";

	//登陆
	public final static String REQUEST_LOGIN = "/api/go/Get_tkd_Login";
	// 详细信息
	public final static String REQUEST_DETAIL_INFO = "/api/dz/Get_tkd_UserDetail";

	/**
	 * 用户名
	 */
	public final static String USER_NAME = "user_name";

	/**
	 * 手机号
	 */
	public final static String PHONE_FLAG = "uPhone";

	/**
	 * 密码
	 */
	public final static String USER_PASSWORD = "user_password";

	/**
	 * 校园卡
	 */
	public final static String KEY_CARD_NO = "cardNo";

	/**
	 * 用户名
	 */
	public final static String KEY_USER_NAME = "uName";

	/**
	 * 返回状态
	 */
	public final static String REQUEST_STATE = "state";

	/**
	 * 成功标志
	 */
	public final static String REQUEST_SUCCESS_CODE = "1";

	/**
	 * 上传头像
	 */
	public final static String EDIT_FACE_IMAGE = "/api/dz/Put_tkd_ImgFile";
	/**
	 * 验证原始密码
	 */
	public final static String EDIT_PASS_WORD_VERIFY_PASSWORD = "/api/dz/Put_tkd_PwdEdit";
	/**
	 * 发验证码
	 */
	public final static String EDIT_PASS_WORD_VERIFY_PHONE = "/api/go/Put_ForgetPwd";

	/**
	 * 用户 一级 获取消息
	 */
	public final static String REQUEST_LEVEL_ONE_MESSAGE = "/api/dz/Get_MsgList";

	/**
	 * 用户 : 二级界面 获取消息
	 */
	public final static String REQUEST_LEVEL_TWO_MESSAGE = "/api/dz/Get_Msg_info";

	/**
	 * 消息：获取详情(公共接口)
	 */
	public final static String GET_MSGNOTICEINFO = BASE_URL+"/home/Get_MsgNoticeInfo/";

	/**
	 * 获取消费记录
	 */
	public final static String REQUEST_USER_XFJL = "/api/tkd/Get_tkd_StuConsumerRecords";

	/**
	 * 获取成绩
	 */
	public final static String GET_TKD_STUGRADS = "/api/tkd/Get_tkd_StuGrads";
	/**
	 * 获取学校信息
	 */
	public final static String GET_STUSCHOOL = "/api/tkd/Get_StuSchool";

	/**
	 * 提交二维码
	 */
	public final static String PUT_QRCODE = "/api/tkd/Put_QRcode";

	/**
	 * 获取通知
	 */
	public final static String GET_TKD_STUMAIL = "/api/tkd/Get_tkd_StuMail";

	/**
	 * 获取考勤信息
	 */
	public final static String GET_TKD_STUATTENDANCE = "/api/tkd/Get_tkd_StuAttendance";

	/**
	 * 获取最近考勤记录
	 */
	public final static String GET_TKD_STUATTENDANCELAST = "/api/tkd/Get_tkd_StuAttendanceLast";

	/**
	 * 最新最热
	 */
	public final static String GET_COM_LIST_MY = "/api/dz/Get_Com_listMy";
	/**
	 * 公告列表
	 */
	public final static String GET_CLASS_LISTMY = "/api/dz/Get_Class_listMy";

	/**
	 * 学校吧板块列表
	 */
	public final static String GET_CLASS_LIST = "/api/dz/Get_Class_list";

	/**
	 * 提交用户反馈意见
	 */
	public final static String SUBMIT_USER_FKYJ = "/api/dz/Put_FeedBack";

	/**
	 * 板块列表
	 */
	public final static String COMMUNITY_LIST = "/api/dz/Get_Com_list";

	/**
	 * 创建帖子
	 */
	public final static String CREATE_ART = "/api/dz/Put_ArtCreate";

	/**
	 * 获取评论信息
	 */
	public final static String COMMENT_INFORMATON = "/api/dz/Get_ClassCmmInfo";

	/**
	 * 获取二级评论
	 */
	public final static String GET_CLASSCMM_REPLY = "/api/dz/Get_ClassCmm_Reply";

	/**
	 * 上传评论
	 */
	public final static String PUT_COM_COMMENT = "/api/dz/Put_Com_Comment";

	/**
	 * 上传二级评论
	 */
	public final static String PUT_CMMREPLY_COMMENT = "/api/dz/Put_CmmReply_Comment";

	/**
	 * 获取帖子评论
	 */
	public final static String GET_COM_COMMENT= "/api/dz/Get_Com_Comment";

	/**
	 * 删除帖子
	 */
	public final static String GET_COM_DEL= "/api/dz/Get_Com_Del";

	/**
	 * 删除评论
	 */
	public final static String PUT_COM_COMMENTDEL= "/api/dz/Put_Com_CommentDel";
	/**
	 * 删除二级评论
	 */
	public final static String PUT_CMMREPLY_COMMENTDEL = "/api/dz/Put_CmmReply_CommentDel";

	/**
	 * 发送消息
	 */
	public final static String PUT_MSG_SEND = "/api/dz/Put_Msg_Send";

	/**
	 * 获取版本的
	 */
	public final static String GET_TKD_VERSION = "/api/dz/Get_tkd_Version";

	/**
	 * 版本使用状态
	 */
	public final static String GET_TKD_USING = "/api/dz/Get_tkd_Using";

}
