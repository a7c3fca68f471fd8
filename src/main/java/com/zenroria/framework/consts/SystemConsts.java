package com.zenroria.framework.consts;

import android.os.Environment;

import com.zenroria.framework.base.ContextInterceptor;
import com.zenroria.framework.base.ContextManager;

/**
 * 系统常量值类(系统中设计的字典或者常量均有此类管理)
 * @path com.zenroria.framework.consts.SystemConsts
 *
 */
public class SystemConsts {
	
	//////////////上下文管理器对象////////////////////
	/** 上下文管理器 **/
	public static final ContextManager manager = ContextManager.getInstance();
	
	/** 上下文拦截器 **/
	public static final ContextInterceptor interceptor = ContextInterceptor.getInstance();
	
	/** SDCARD所在绝对路径 **/
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/*****************************************用户全局值**************************************************/
	/**当前选中区域值**/
	public static String AREA_ID = "";
	
	/**当前选中区域标题**/
	public static String AREA_TITLE = "";
	
	/*****************************************系统配置信息****************************************************/
	/** 系统配置:根路径地址[正式2] **/
	public static final String ROOT_URL = "http://203.0.113.10:8888/portal/";
	
	/** 系统配置:根路径地址[正式入库地址] **/
	public static final String ROOT_URL_DOMAIN = "http://www.portal.example:8888/portal/";
	
	////////////地址配置方法///////////////
	/** 查询系统信息列表地址**/
	public static final String URL_FOR_TYPE_LIST = ROOT_URL + "service/getSectionList.htm";
	
	/** 外部链接地址**/
	public static final String URL_FOR_LINK = "http://report.example/JB.asp";
	
	/**查询信息图片地址**/
	public static final String URL_FOR_NEWS_IMAGE_PART = ROOT_URL + "service/getEntityPicList.htm";
	
	/**
	 * 维权列表地址
	 */
	public static final String URL_FOR_SPECIAL_LIST = ROOT_URL + "service/getSpecialList.htm";
	
	/**
	 * 维权列表详细信息地址
	 */
	public static final String URL_FOR_SPECIAL_INFO = ROOT_URL + "service/getSpecialInfo.htm";
	
	/**用户登录地址*/
	public static final String URL_SUFIX_FOR_LOGIN = ROOT_URL + "service/queryMemberInfo.htm";

	/**用户收藏新闻地址*/
	public static final String URL_SUFIX_FOR_NEWSINFO_FOR_ADD_FAVORITE = ROOT_URL + "service/addFavoriteInfo.htm";
	
	/**用户取消收藏收藏新闻地址*/
	public static final String URL_SUFIX_FOR_NEWSINFO_FOR_DEL_FAVORITE = ROOT_URL + "service/deleteFavoriteInfoByEntityId.htm";
	
	/**查询系统列表地址**/
	public static final String URL_FOR_ALLNEWS_LIST = ROOT_URL + "service/getArticleList.htm";
	
	/**查询系统列表地址新版本**/
	public static final String URL_FOR_ALLNEWS_LIST2 = ROOT_URL + "service/getArticleListV2.htm";
	
	/**用户收藏列表信息读取接口**/
	public static final String URL_SUFIX_FOR_MYFAV_LIST = ROOT_URL + "service/getFavoriteInfoBySelf.htm";
	
	/**查看是否收藏信息接口**/
	public static final String URL_SUFIX_FOR_FAVSTATUS = ROOT_URL + "service/getIsFavority.htm";
	
	/**查询信息详细内容URL地址**/
	public static final String URL_SUFIX_FOR_CONTENT = ROOT_URL + "service/getArticleContent.htm";
	
	/**查询信息详细内容web地址(网站显示地址)**/
	public static final String URL_SUFIX_FOR_WAP_CONTENT = ROOT_URL + "service/getArticleInfoHtml.htm";
	
	/**查询信息详细内容web地址(网站显示地址)[域名固定访问]**/
	public static final String URL_SUFIX_FOR_WAP_CONTENT_DOMAIN = ROOT_URL_DOMAIN + "service/getArticleInfoHtml.htm";
	
	/**启动页显示内容URL地址**/
	public static final String URL_FOR_SPLASH_IMAGE = ROOT_URL + "service/getLaunchPicInfo.htm";
	
	/**报告种类地址**/
	public static final String URL_FOR_REPORT_TYPE_LIST = ROOT_URL + "service/getReportTypeList.htm";
	
	/** 信息搜索接口**/
	public static final String URL_FOR_SEARCH_LIST = ROOT_URL + "service/getSearchList.htm";
	
	/**
	 * 获取搜索关键字接口
	 */
	public static final String URL_FOR_SEARCH_KEY = ROOT_URL + "service/getKeywordList.htm";
	
	/** 地区详细内容**/
	public static final String URL_SUFIX_FOR_AREA_LIST = ROOT_URL + "service/getAreaList.htm";
	
	/** 初始化渠道信息**/
	public static final String URL_SUFIX_FOR_CHANNEL_INFO = ROOT_URL + "service/configPushMsg.htm";
	
	/** 注册地址**/
	public static final String URL_SUFIX_FOR_REGISTER = ROOT_URL + "service/registerUser.htm";
	
	/** 服务报告发布地址**/
	public static final String URL_FOR_REPORT_PUB = ROOT_URL + "service/addReport.htm";
	
	/** 服务报告发布图片上传地址**/
	public static final String URL_FOR_REPORT_PUB_IMAGES = ROOT_URL + "service/updateHeadPic.htm";
	
	/** 关于版本的地址**/ 
	public static final String URL_SUFIX_FOR_ABOUT= ROOT_URL + "about/about_us.html";
	
	/** 关注友邻的地址**/
	public static final String URL_SUFIX_FOR_GUANZHU = ROOT_URL + "about/share.html";
	
	/** 举报地址(官网)**/
	public static final String URL_SUFIX_FOR_JUBAO= "http://report.example/";
	
	/**联系维权律师链接**/
	public static final String URL_SUFIX_FOR_LIANXI= ROOT_URL + "/elLog/draftPage.htm";
	
	/**我要学习的链接**/
	public static final String URL_SUFIX_FOR_STUDY= ROOT_URL + "/elLog/testPage.htm";
	
	/**学习记录列表地址**/
	public static final String URL_SUFIX_FOR_STUDY_HIS = ROOT_URL + "/elLog/elLogListJson.htm";
	
	/**学习记录详细信息地址**/
	public static final String URL_SUFIX_FOR_STUDY_HIS_INFO = ROOT_URL + "/elLog/viewDetailPage.htm";
	
	/**知识问答题库地址**/
	public static final String URL_SUFIX_FOR_QUESTION = ROOT_URL + "service/questionBlankListPage.htm";
	
	/**用户可读缓存档**/
	public static final String USER_READABLE_CACHE_FILE = "u_readable_cache";
	
	/**用户状态缓存档**/
	public static final String USER_TYPE_CACHE_FILE = "u_type_cache";
}
