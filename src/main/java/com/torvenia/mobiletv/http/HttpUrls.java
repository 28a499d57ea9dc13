/*
 * Holds the service addresses and the JSON request-body templates the app sends, plus one helper
 * that turns a string map into a JSON object string. Each body template carries a "flag" field
 * naming the operation. Its %1$s, %2$s placeholders use java.util.Formatter positional syntax, so
 * String.format fills them by argument index. Values are inserted verbatim, so a value holding a
 * quote or backslash would make the body invalid JSON. Several addresses are built by
 * concatenating onto BASE_URL or BASE_REST_URL, so changing a base moves every address derived
 * from it.
 */
package com.torvenia.mobiletv.http;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供访问的网络接口
 */
public class HttpUrls {
	/** 返回码 */
	public static final String RETURN_CODE = "200";
	/** 分页条数（每页10条） */
	public static final String PAGE_SIZE = "10";
	/** 分页条数（每页12条）双号页面使用 */
	public static final String PAGE_SIZE_ODD="12";

	/** 接口地址 */
    public static final String BASE_URL = "http://api.mediaservice.example/app/new/api";
	/**
	 * Only QUERY_USERPOWER is derived from this base. CHECK_TIME and CHECK_USERPOWER spell out the
	 * same prefix in full, so they do not follow a change to this constant.
	 */
	public static final String BASE_REST_URL = "http://api.mediaservice.example/app/rest/api";
	public static final String CHECK_TIME = "http://api.mediaservice.example/app/rest/api/servertime";
	public static final String CHECK_USERPOWER = "http://api.mediaservice.example/app/rest/api/userpower";
	/**
	 * The value ends with "type=", so callers must append the type value, and any further query
	 * parameters, before using it.
	 */
	public static final String SHARE_VIDEO_URL="http://api.mediaservice.example/app/web/index.php?r=public/info&type=";
	/**
	 * The value ends with "id=", so it is only a usable address once an id is appended.
	 */
	public static final String SHARE_IMG_URL="http://share.mediaservice.example/share/index.php?r=share/img&id=";
	//点赞url
	public static  String REVIEW_SUBMIT = "http://comment.mediaservice.example/ResourceComment/pushcomment";
	//获取评论信息
	public static  String REVIEW_GETSUBMIT="http://comment.mediaservice.example/ResourceComment/getcommentlist";

	/** 传输的头文件-json格式 */
	public static final String CONTENT_TYPE = "application/json";
	/** 判断有用户是否是连续包月(单点登陆的那个接口) */
    public static final String QUERY_MONTHLYPACKAGE_PARAMS = "{\"flag\":\"getPackageName\",\"userPhone\":\"%1$s\",\"randomCode\":\"%2$s\"}";
	/** 查询分类信息 */
	public static final String QUERY_CHANNEL = BASE_URL + "/channel";
	/**
	 * Has no placeholders, so it can be sent as-is without String.format.
	 */
	public static final String QUERY_CHANNEL_CLASSIFY_PARAMS = "{\"flag\":\"querychannelclassify\",\"clientflag\":\"0\"}";
	/**
	 * Takes one argument, the classify id, which is substituted as a quoted string value.
	 */
	public static final String QUERY_CHANNEL_PARAMS = "{\"flag\":\"querychannel\",\"classifyid\":\"%1$s\"}";
	/** 查询频道节目单 */
	public static final String QUERY_EPG_PARAMS = "{\"flag\":\"queryepg\",\"channelid\":\"%1$s\",\"epgdata\":\"%2$s\"}";
	/** 查询发现轮播图 */
	public static final String QUERY_DISCOVER = BASE_URL + "/video";
	/**
	 * Has no placeholders and is sent unchanged.
	 */
	public static final String QUERY_DISCOVER_PARAMS = "{\"flag\":\"getFindImg\"}";
	/** 查询页面信息 */
	public static final String QUERY_EACH = BASE_URL + "/each";

	/**
	 * Arguments are page index, then page size. For example, String.format(QUERY_EACH_PARAMS, "1",
	 * PAGE_SIZE) gives {"flag":"queryeach","pageindex":"1","pagesize":"10"}.
	 */
	public static final String QUERY_EACH_PARAMS = "{\"flag\":\"queryeach\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}";
	public static final String QUERY_EACH_EVENT_DETAIL_PARAMS = "{\"flag\":\"detailsweb\",\"id\":\"%1$s\"}";
	/**
	 * The detail-vote and add-vote templates take the same two arguments in the same order (id,
	 * then uid) and differ only in their flag.
	 */
	public static final String QUERY_EACH_VOTE_DETAIL_PARAMS = "{\"flag\":\"detailsvote\",\"id\":\"%1$s\",\"uid\":\"%2$s\"}";
	public static final String QUERY_EACH_VOTE_ADD_PARAMS = "{\"flag\":\"addvote\",\"id\":\"%1$s\",\"uid\":\"%2$s\"}";
	/**
	 * Takes one argument, the id.
	 */
	public static final String QUERY_EACH_TALK_DETAIL_PARAMS = "{\"flag\":\"detailstalk\",\"id\":\"%1$s\"}";
	/**
	 * Takes three arguments in the order id, page index, page size. PAGE_SIZE or PAGE_SIZE_ODD can
	 * fill the third.
	 */
	public static final String QUERY_EACH_TALK_GETMESSAGE_PARAMS = "{\"flag\":\"getmessage\",\"id\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\"}";
	
	/** 查询图片 */
	public static final String QUERY_PICTURE_PARAMS = "{\"flag\":\"querypicture\",\"number\":\"10\"}";

	/** 查询首页轮播图片 */
	public static final String QUERY_HOME = BASE_URL
			+ "/home";
	/** 查询栏目内容 */
	public static final String QUERY_COLUMN = BASE_URL + "/column";
	/**
	 * Has no placeholders; clientflag is fixed inside the template, not supplied by the caller.
	 */
	public static final String QUERY_COLUMN_INFL_PARAMS = "{\"flag\":\"querycolumninfo\",\"clientflag\":\"0\"}";
	/** 根据栏目id 搜索视频播放地址 */
	public static final String QUERY_COLUMN_VIDEO_DETAIL_PARAMS = "{\"flag\":\"querycolumnvideodetail\",\"videoId\":\"%1$s\"}";
	/** 根据栏目id 搜索视频 */
	public static final String QUERY_COLUMN_VIDEO_PARAMS = "{\"flag\":\"querycolumnvideo\",\"columnid\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\",\"keyword\":\"%4$s\",\"clientflag\":\"0\"}";
	/** 查询栏目播放权限 */
	public static final String QUERY_COLUMN_VIDEO_USERPOWER_PARAMS = "{\"flag\":\"\",\"contentId\":\"%1$s\",\"randomCode\":\"%2$s\",\"type\":\"%3$s\"}";
	/** 视频检索 */
	public static final String QUERY_VIDEO_SEARCH_PARAMS = "{\"flag\":\"queryvideo\",\"videotitle\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\",\"playtype\":\"0\",\"columnid\":\"%4$s\",\"clientflag\":\"60\"}";
	/** 查询栏目播放权限2 */
	public static final String QUERY_USERPOWER = BASE_REST_URL
			+ "/userpower";
	/** 查询终端配置接口 */
	public static final String QUERY_SET_PARAMS = "{\"flag\":\"queryset\"}";

	/** 查询系统配置表接口 */
	public static final String QUERY_SYSTEM = BASE_URL + "/system";

	/** 查询系统配置表接口(热词检索) */
	public static final String QUERY_SYSTEM_HOTKEYWORDS_PARAMS = "{\"flag\":\"queryHotKeyWords\"}";
	/** 查询系统配置表接口（屏幕分辨率） */
	public static final String QUERY_SYSTEM_SCREEN_PARAMS = "{\"flag\":\"startupScreenConfigure\",\"width\":\"%1$s\",\"height\":\"%2$s\",\"clientFlag\":\"1\"}";
	/** 查询最新版本版本接口 */
	public static final String QUERY_LASTVERSION = BASE_URL + "/version";
	/**
	 * Has no placeholders; the type field is fixed in the template.
	 */
	public static final String QUERY_LASTVERSION_PARAMS = "{\"flag\":\"querylastversion\",\"type\":\"1\"}";

	/** 收藏信息查询接口 */
	public static final String QUERY_COLLECT = BASE_URL + "/collect";
	/**
	 * Takes a single argument, the user id; the type is fixed in the template.
	 */
	public static final String QUERY_COLLECT_PARAMS = "{\"flag\":\"queryCollectInfo\",\"type\":\"1\",\"passuserid\":\"%1$s\"}";
	/**
	 * The add, delete and validate templates share one argument order (content id, user id, type)
	 * and differ only in flag. The same three arguments can therefore be formatted into whichever
	 * one is needed.
	 */
	public static final String QUERY_COLLECT_ADD_PARAMS = "{\"flag\":\"addCollectInfo\",\"contentid\":\"%1$s\",\"passuserid\":\"%2$s\",\"type\":\"%3$s\"}";
	public static final String QUERY_COLLECT_DEL_PARAMS = "{\"flag\":\"deleteCollectInfo\",\"contentid\":\"%1$s\",\"passuserid\":\"%2$s\",\"type\":\"%3$s\"}";
	public static final String QUERY_COLLECT_VALIDATE_PARAMS = "{\"flag\":\"validationCollectInfo\",\"contentid\":\"%1$s\",\"passuserid\":\"%2$s\",\"type\":\"%3$s\"}";

	/** 分类数据获取接口 */
	// 电影
	public static final String QUERY_HOTTEST_MOVIE_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getMovieList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}";
	/**
	 * Each "latest" variant adds a third argument for the order field after page index and page
	 * size. The "hottest" variant takes only the first two.
	 */
	public static final String QUERY_LATEST_MOVIE_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getMovieList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}";
	/**
	 * Takes six arguments in the order page index, page size, type, region, year, keyword. Passing
	 * "" for a filter still sends that key with an empty string value.
	 */
	public static final String QUERY_FILTER_MOVIE_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getMovieList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"type\":\"%3$s\",\"region\":\"%4$s\",\"year\":\"%5$s\",\"keyword\":\"%6$s\"}";
	// 电视剧
	public static final String QUERY_HOTTEST_TVEPISODE_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getTVList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}";
	public static final String QUERY_LATEST_TVEPISODE_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getTVList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}";
	/**
	 * Same six-argument order as the movie filter template; only the flag differs.
	 */
	public static final String QUERY_FILTER_TVEPISODE_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getTVList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"type\":\"%3$s\",\"region\":\"%4$s\",\"year\":\"%5$s\",\"keyword\":\"%6$s\"}";
	// 综艺
	public static final String QUERY_HOTTEST_VARIETY_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getVarietyList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}";
	public static final String QUERY_LATEST_VARIETY_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getVarietyList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}";
	/**
	 * Same six-argument order as the other filter templates.
	 */
	public static final String QUERY_FILTER_VARIETY_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getVarietyList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"type\":\"%3$s\",\"region\":\"%4$s\",\"year\":\"%5$s\",\"keyword\":\"%6$s\"}";
	// 动漫
	public static final String QUERY_HOTTEST_CARTOON_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getAnimationList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}";
	public static final String QUERY_LATEST_CARTOON_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getAnimationList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}";
	/**
	 * Same six-argument order as the other filter templates.
	 */
	public static final String QUERY_FILTER_CARTOON_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getAnimationList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"type\":\"%3$s\",\"region\":\"%4$s\",\"year\":\"%5$s\",\"keyword\":\"%6$s\"}";
	// 纪录片
	public static final String QUERY_HOTTEST_DOCUMENTARY_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getDocumentaryList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}";
	/**
	 * Documentary, entertainment, music and sports have only hottest and latest templates here,
	 * with no filter template.
	 */
	public static final String QUERY_LATEST_DOCUMENTARY_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getDocumentaryList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}";
	// 娱乐
	public static final String QUERY_HOTTEST_ENTERTAINMENT_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getEntertainmentList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}";
	/**
	 * Follows the same two- and three-argument pattern as the other categories.
	 */
	public static final String QUERY_LATEST_ENTERTAINMENT_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getEntertainmentList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}";
    // mv
    public static final String QUERY_HOTTEST_MV_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getMusicList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}";
	/**
	 * Follows the same two- and three-argument pattern as the other categories.
	 */
	public static final String QUERY_LATEST_MV_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getMusicList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}";
	// 体育
    public static final String QUERY_HOTTEST_SPORTS_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getSportList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\"}";
	/**
	 * Follows the same two- and three-argument pattern as the other categories.
	 */
	public static final String QUERY_LATEST_SPORTS_COLUMN_VIDEO_PARAMS = "{\"flag\":\"getSportList\",\"pageindex\":\"%1$s\",\"pagesize\":\"%2$s\",\"order\":\"%3$s\"}";

	/**
	 * Every detail template takes one argument, the id, and differs only in its flag. The caller
	 * picks the template by content category.
	 */
	public static final String QUERY_COLUMN_MOVIE_DETAIL_PARAMS = "{\"flag\":\"getMovie\",\"id\":\"%1$s\"}";
    public static final String QUERY_COLUMN_TV_DETAIL_PARAMS = "{\"flag\":\"getTV\",\"id\":\"%1$s\"}";
	public static final String QUERY_COLUMN_CARTOON_DETAIL_PARAMS = "{\"flag\":\"getAnimation\",\"id\":\"%1$s\"}";
	public static final String QUERY_COLUMN_DOCUMENTARY_DETAIL_PARAMS = "{\"flag\":\"getDocumentary\",\"id\":\"%1$s\"}";
	public static final String QUERY_COLUMN_VARIETY_DETAIL_PARAMS = "{\"flag\":\"getVariety\",\"id\":\"%1$s\"}";
    public static final String QUERY_COLUMN_ENTERTAINMENT_DETAIL_PARAMS = "{\"flag\":\"getEntertainment\",\"id\":\"%1$s\"}";
    public static final String QUERY_COLUMN_MV_DETAIL_PARAMS = "{\"flag\":\"getMusic\",\"id\":\"%1$s\"}";
    /**
     * Like the other detail templates, it takes a single id.
     */
    public static final String QUERY_COLUMN_SPORTS_DETAIL_PARAMS = "{\"flag\":\"getSport\",\"id\":\"%1$s\"}";
    // 点播剧集分页
    public static final String QUERY_COLUMN_DEMAND_EPISODE_PARAMS = "{\"flag\":\"getDataUrl\",\"id\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\"}";


	/**
	 * No-argument search-tag templates exist only for movie, TV, animation and variety, matching
	 * the categories that have filter templates.
	 */
	public static final String QUERY_MOVIE_FILTER_CONDITIONS_PARAMS = "{\"flag\":\"getMovieSearchTag\"}";
	public static final String QUERY_TV_FILTER_CONDITIONS_PARAMS = "{\"flag\":\"getTVSearchTag\"}";
	public static final String QUERY_CARTOON_FILTER_CONDITIONS_PARAMS = "{\"flag\":\"getAnimationSearchTag\"}";
	public static final String QUERY_VARIETY_FILTER_CONDITIONS_PARAMS = "{\"flag\":\"getVarietySearchTag\"}";

	/** 用户意见反馈 */
	public static final String QUERY_USERPROBLEM = BASE_URL
			+ "/userproblem";
	/**
	 * Takes five arguments in the order user id, content, model, system, network; type is fixed.
	 * Free-text content is inserted verbatim, so the same quoting limits apply.
	 */
	public static final String QUERY_USERPROBLEM_PARAMS = "{\"flag\":\"addUserProblem\",\"userId\":\"%1$s\",\"type\":\"1\",\"content\":\"%2$s\",\"model\":\"%3$s\",\"system\":\"%4$s\",\"network\":\"%5$s\"}";
	/** 获取发现界面数据通用方法 */
	public static final String QUERY_GET_LIST = "{\"flag\":\"getlist\",\"id\":\"%1$s\",\"pageindex\":\"%2$s\",\"pagesize\":\"%3$s\"}";
	/**
	 * Used with the alias template that follows. That body has a space after a comma, which is
	 * still valid JSON.
	 */
	public static final String QUERY_PUSH_ALIAS = BASE_URL + "/push";
	/** 设置客户端获取 push 推送的别名 */
	public static final String QUERY_PUSH_ALIAS_PARAMS = "{\"flag\":\"addalias\", \"name\":\"%1$s\"}";
	/** 最新视频 */
	public static final String QUERY_NEWVEDIO=BASE_URL+"/newvideo";

	/** 登录接口 */
	public static final String LOGIN_URL = "http://account.mediaservice.example/Transfer/TransferUserLogin.aspx";
	/** 注册接口 */
	public static final String REGISTER_URL = "http://account.mediaservice.example/Transfer/TransferRegister.aspx";
	/** 修改密码信息接口 */
	public static final String PASSWORD_MOD_URL = "http://account.mediaservice.example/Transfer/TransferForgotPass.aspx";
	/** 上传用户头像的接口 */
	public static final String UPLOAD_HEAD_URL = "http://account.mediaservice.example/Transfer/TransferAvatar.aspx";
	/** 获取用户信息的接口 */
	public static final String USER_INFO = "http://account.mediaservice.example/Transfer/TransferUserInfo.aspx";
	public static final String getPHONENUMBER ="http://msisdn.carrier.example/GetMsisdn";
    /**
     * LOGIN_URL, REGISTER_URL and the other account addresses share this prefix but are written
     * out in full, so changing this constant does not move them.
     */
    public static final String TRANSFER_URL = "http://account.mediaservice.example/Transfer/";
	/**
	 * Copies each map entry into a new JSONObject as a string property and returns its compact
	 * text. A null map returns null, and an empty map returns "{}". With JSONObject, putting a
	 * null value removes the key, so entries whose value is null do not appear in the output.
	 */
	public static String getJson(Map<String, String> map) {
		if (map != null) {
			Iterator<String> iter = map.keySet().iterator();
			JSONObject jsonObject = new JSONObject();
			while (iter.hasNext()) {
				String key = iter.next();
				String val = map.get(key);
				try {
					// A failed put is printed and skipped, so the remaining entries are still
					// added and the method still returns a string.
					jsonObject.put(key, val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return jsonObject.toString();
		}

		// Callers must be ready for null here, which is distinct from the "{}" an empty map
		// produces.
		return null;
	}

}
