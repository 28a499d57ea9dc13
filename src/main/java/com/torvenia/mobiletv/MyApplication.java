/*
 * Runs once at process start to record screen size and SDK level in static fields and configure
 * the shared image loader. It then starts the loading and reservation-reminder services and, when
 * allowed, sets up JPush. The public static fields are global state that other code reads and
 * writes; fields not set here keep their initial values. When push is set up, the alias callback
 * triggers a JSON POST that reports the same alias to the app's server.
 */
package com.torvenia.mobiletv;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torvenia.mobiletv.http.demand.DemandFilterData;
import com.torvenia.mobiletv.http.live.ChannelClassifyData;
import com.torvenia.mobiletv.ui.service.LoadingService;
import com.torvenia.mobiletv.ui.service.ReserveService;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.vov.vitamio.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class MyApplication extends Application {

    /**
     * Filled by initScreenMetrics during onCreate; 0 before that.
     */
    public static int screenWidth, screenHeight;
    public static int sdkVersion;
    public static boolean isLoggedIn = false;
    public static String userId = "";
    public static long timestamp = 0;
    public static List<ChannelClassifyData> channelClassifies = new ArrayList<ChannelClassifyData>();
    public static DemandFilterData demandFilterType = null;
    public static DemandFilterData demandFilterArea = null;
    public static DemandFilterData demandFilterYear = null;
    public static DemandFilterData demandFilterSort = null;

    /**
     * Taken from the platform dimen when it exists, otherwise left at 0.
     */
    private int statusBarHeight;

    /**
     * The process-wide singleton; it cannot display anything until initImageLoader calls init.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();

        sdkVersion = Build.VERSION.SDK_INT;
        initScreenMetrics();
        initImageLoader(getApplicationContext());
        // 启动加载服务(时间、手机号、直播频道分类)和预约提醒服务
        startService(new Intent(this, LoadingService.class));
        startService(new Intent(this, ReserveService.class));

        // Push is set up only when FunctionUtil allows it; otherwise JPush is never initialised.
        if (FunctionUtil.shouldInitPush(getApplicationContext())) {

            //极光推送，调试状态
            JPushInterface.setDebugMode(true);
            //极光推送，初始化
            JPushInterface.init(MyApplication.this);
            // The preference defaults to true, so push stays on unless "setting_message" was saved
            // as false; init always runs before stopPush.
            if (!(Boolean) SharedPreferencesUtil.get(getApplicationContext(), "setting_message", true)) {
                //极光推送配置停用
                JPushInterface.stopPush(MyApplication.this);
            }
            // 极光推送，设置别名和标签
            final String userId = (String) SharedPreferencesUtil.get(getApplicationContext(), "uid", "");
            // The local userId, read from the "uid" preference with an empty default, shadows the
            // static field. The tag set is always just "android".
            Set<String> tags = new HashSet<>();
            tags.add("android");
            JPushInterface.setAliasAndTags(MyApplication.this, userId, tags, new TagAliasCallback() {

                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    // addAlias runs on every result whatever the code, using the preference value
                    // captured above.
                    Log.d("MyApplication", "gotResult");
                    // 同时在自己的服务器上设置别名
                    addAlias(userId);
                }
            });
        }
    }

    public void initImageLoader(Context context) {
        // Defaults for every display are memory and disk caching, honoured EXIF orientation, and
        // one placeholder for failed loads and empty URIs.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnFail(R.drawable.default_2)
                .showImageForEmptyUri(R.drawable.default_2)
                .considerExifParams(true)
                .build();

        // Worker threads run at 5 - 2 = 3. LIFO loads the newest request first, memory holds one
        // size per image, and disk cache names are MD5 hashes.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader.init(config);
    }

    /**
     * 初始化屏幕参数
     */
    private void initScreenMetrics() {

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is not found, hence the guard.
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 给服务器要同步极光的别名
     */
    private void addAlias(String alias) {

        AsyncHttpClient client = new AsyncHttpClient();
        // For alias u1 the body is {"flag":"addalias", "name":"u1"}.
        String jsonData = String.format("{\"flag\":\"addalias\", \"name\":\"%1$s\"}", alias);
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Asynchronous POST with a JSON content type; both outcomes are only logged, and the
        // success log decodes the body with the default charset.
        client.post(getApplicationContext(), "http://prog.example/new/api/push", entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("MyApplication", new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("MyApplication", "onFailure");
            }
        });
    }

    public int getScreenWidth() {
        // Reads the static field, so every instance reports the same value.
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

}
