/*
 * Binds one day's programme list to list rows, each showing a time, a name and an action button.
 * The button's tag (0 to 3) decides what a click does. getView sets that tag by comparing the
 * list's date with today and the row's position with currentIndex. Tags 0 and 1 start
 * PlayVideoTask, which gets playback authorisation off the main thread and then calls startPlay to
 * open the player. Tags 2 and 3 run reserveProgram or cancelReserve, which write the reservation
 * table in the background, reload orderList through setOrderList and redraw with
 * notifyDataSetChanged. Until setEpgData supplies a list, getCount is 0 and no rows appear.
 */
package com.torvenia.mobiletv.ui.live.epg;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.dao.VideoOrderDao;
import com.torvenia.mobiletv.http.live.EpgData;
import com.torvenia.mobiletv.ui.live.auth.AuthBean;
import com.torvenia.mobiletv.ui.live.auth.AuthUserPowerUtil;
import com.torvenia.mobiletv.ui.live.auth.PlayerAuthActivity;
import com.torvenia.mobiletv.ui.live.player.LivePlayActivity;
import com.torvenia.mobiletv.ui.live.util.LiveUtil;
import com.torvenia.mobiletv.ui.my.ReserveMyFragment;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.util.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @des 电视台节目单 Adapter
 */
public class LiveEpgAdapter extends BaseAdapter {
    /**
     * Date handed in with the list; reserveProgram stores it on every reservation row it creates.
     */
    String epgDate;
    LiveEpgActivity activity = new LiveEpgActivity();
    /**
     * Overwritten from LiveEpgActivity.isTodayEpg on each play click and passed to PlayVideoTask,
     * which forwards it to the player as "istoday".
     */
    boolean playFlag = true;
    ReserveMyFragment reserveFragment = new ReserveMyFragment();
    private List<EpgData> epgList;
    /**
     * Position of the programme treated as now airing. getView also reads the list's date from the
     * entry at this index, so it must be a valid index whenever epgList has rows.
     */
    private int currentIndex;
    /**
     * Reservations used to mark future rows as already booked; replaced from the database after
     * each reserve or cancel.
     */
    private List<VideoOrderDao> orderList;
    private String clickDate = null;
    private LiveEpgActivity.LiveProFragment proFragment = null;
    Context context;
    /**
     * ORMLite DAO for reservation rows; this adapter only calls it inside doInBackground.
     */
    Dao<VideoOrderDao, Integer> orderDao;

    public LiveEpgAdapter(Context context, Dao<VideoOrderDao, Integer> orderDao) {
        this.context = context;
        this.orderDao = orderDao;
    }

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing. The caller must
     * call notifyDataSetChanged itself.
     */
    public void setEpgData(List<EpgData> epgList, int currentIndex, String epgDate) {
        this.epgList = epgList == null ? new ArrayList<EpgData>() : epgList;
        this.currentIndex = currentIndex;
        this.epgDate = epgDate;
    }

    public void setOrderList(List<VideoOrderDao> orderList) {
        // Called from the background threads of the reserve and cancel tasks. getView reads the
        // new list only after their onPostExecute asks for a redraw.
        this.orderList = orderList == null ? new ArrayList<VideoOrderDao>() : orderList;
    }

    @Override
    public int getCount() {
        return epgList != null ? epgList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // When position is out of range, an Integer 0 is returned instead of an EpgData, so
        // callers must check the type before casting.
        return epgList != null && epgList.size() > position ? epgList.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_live_epg_item, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            holder.reserveButton = (Button) convertView.findViewById(R.id.reserve_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The guard skips binding when position is past the list, leaving the recycled row's old
        // text and button in place.
        if (epgList != null && !epgList.isEmpty() && epgList.size() > position) {
            final EpgData epgData = epgList.get(position);
            String nowDate = LiveUtil.formatNow("yyyy-MM-dd");
            // Every row is classified by the date of the entry at currentIndex, not by its own
            // entry. It is compared as a "yyyy-MM-dd" string with today's date in the same format.
            String epgDatas = epgList.get(currentIndex).getEpgdata();
            if (nowDate.equals(epgDatas)) {
                holder.reserveButton.setVisibility(View.VISIBLE);
                // On today's list, the current row gets a highlighted play button (tag 1). Later
                // rows get a reserve button (tag 2). Earlier rows get a play-back button (tag 0).
                if (position == currentIndex) {
                    int color = context.getResources().getColor(R.color.reserve_blue);
                    holder.timeView.setTextColor(color);
                    holder.nameView.setTextColor(color);
                    holder.reserveButton.setBackgroundResource(R.drawable.ic_program_plays);
                    holder.reserveButton.setTag(1);
                } else if (position > currentIndex) {
                    int color = context.getResources().getColor(R.color.epg_state_normal);
                    holder.timeView.setTextColor(color);
                    holder.nameView.setTextColor(color);
                    holder.reserveButton.setTag(null);
                    holder.reserveButton.setBackgroundResource(R.drawable.ic_program_appoint);
                    holder.reserveButton.setTag(2);
                    // This row's epg id is compared with every reservation. Any match switches the
                    // button to the cancel icon and tag 3, and duplicates leave it at 3.
                    if (orderList != null && !orderList.isEmpty()) {
                        for (int j = 0; j < orderList.size(); j++) {
                            String order = orderList.get(j).getEpgId();
                            if (epgData.getEpgid().equals(order)) {
                                holder.reserveButton.setBackgroundResource(R.drawable.ic_program_cancel_order);
                                holder.reserveButton.setTag(3);
                            }
                        }
                    }
                } else {
                    int color = context.getResources().getColor(R.color.epg_state_normal);
                    holder.timeView.setTextColor(color);
                    holder.nameView.setTextColor(color);
                    holder.reserveButton.setBackgroundResource(R.drawable.ic_program_invalid);
                    holder.reserveButton.setTag(0);
                }
            } else {
                // Both dates become eight-digit yyyyMMdd numbers, so integer order matches
                // calendar order. If parsing fails, strs stays "0", which is below any today
                // value, so the row is handled as a past day.
                String nowDates = LiveUtil.formatNow("yyyyMMdd");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdfs = new SimpleDateFormat("yyyyMMdd");
                String strs = "0";
                try {
                    strs = sdfs.format(sdf.parse(epgDatas));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A past day shows a visible play-back button (tag 0). A future day hides the
                // button but still tags it 0.
                if (Integer.parseInt(strs) < Integer.parseInt(nowDates)) {
                    int color = context.getResources().getColor(R.color.epg_state_normal);
                    holder.timeView.setTextColor(color);
                    holder.nameView.setTextColor(color);
                    holder.reserveButton.setVisibility(View.VISIBLE);
                    holder.reserveButton.setBackgroundResource(R.drawable.ic_program_invalid);
                    holder.reserveButton.setTag(0);
                } else {
                    int color = context.getResources().getColor(R.color.epg_state_normal);
                    holder.timeView.setTextColor(color);
                    holder.nameView.setTextColor(color);
                    holder.reserveButton.setVisibility(View.INVISIBLE);
                    holder.reserveButton.setBackgroundResource(R.drawable.ic_program_invalid);
                    holder.reserveButton.setTag(0);
                }

            }
            holder.timeView.setText(epgData.getEpgtime());
            holder.nameView.setText(epgData.getEpgname());
            // The listener is replaced on every bind and captures this row's position and epgData,
            // so a recycled view acts for the row it now shows. The tag is read only when clicked.
            holder.reserveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity == null) {
                        activity = new LiveEpgActivity();
                    }
                    // Tags 0 and 1 both start playback. The tag travels into startPlay, where it
                    // decides whether a delay parameter is added.
                    int flag = ((Integer) v.getTag()).intValue();
                    //点击播放按钮
                    if (flag == 0) {
                        playFlag = LiveEpgActivity.isTodayEpg;
                        new PlayVideoTask(position, flag, playFlag).execute(epgData);
                    } else if (flag == 1) {
                        playFlag = LiveEpgActivity.isTodayEpg;
                        new PlayVideoTask(position, flag, playFlag).execute(epgData);
                        //点击预约按钮
                    } else if (flag == 2) {
                        reserveProgram(epgData);
                        //点击取消按钮
                    } else if (flag == 3) {
                        cancelReserve(epgData);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 该电台节目信息保存到数据库，并同步取出预约列表数据
     * 设置预约按钮背景为取消预约
     *
     * @param epgData
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void reserveProgram(final EpgData epgData) {
        // Inserts one reservation row and then reloads the whole table into orderList. On the main
        // thread it notifies the "my reservations" handler (what = 1) if one exists, shows a toast
        // and redraws, so the row turns to the cancel state.
        AsyncTask<EpgData, Void, Void> task = new AsyncTask<EpgData, Void, Void>() {

            protected Void doInBackground(EpgData... params) {
                EpgData mEpgData = params[0];
                VideoOrderDao orderBean = new VideoOrderDao(mEpgData.getEpgid(), mEpgData.getEpgtime(), mEpgData.getEpgname(), mEpgData.getChannelid(), mEpgData.getChannelname(), epgDate);
                try {
                    orderDao.create(orderBean);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                try {
                    List<VideoOrderDao> list = orderDao.queryForAll();
                    setOrderList(list);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }


            protected void onPostExecute(Void result) {
                if (ReserveMyFragment.refreshHandler != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    ReserveMyFragment.refreshHandler.sendMessage(msg);
                }
                FunctionUtil.showToast(context, "预约成功");
                notifyDataSetChanged();
            }
        };
        // Up to HONEYCOMB_MR1, execute() is used. Later versions pass THREAD_POOL_EXECUTOR
        // explicitly, because from HONEYCOMB on, plain execute() runs tasks one after another on a
        // single serial executor.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            task.execute(epgData);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epgData);
        }
    }

    /**
     * 取消本条记录预约，并同步取出预约列表数据
     * 设置预约按钮背景为预约
     *
     * @param epgData
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void cancelReserve(final EpgData epgData) {
        // Loads all reservations and deletes every row whose epg id matches, so duplicate bookings
        // of one programme are removed together. It then reloads orderList and sends what = 2 to
        // the handler if one exists.
        AsyncTask<EpgData, Void, Void> task = new AsyncTask<EpgData, Void, Void>() {


            protected Void doInBackground(EpgData... params) {
                EpgData mEpgData = params[0];
                try {
                    List<VideoOrderDao> list = orderDao.queryForAll();
                    if (list != null && !list.isEmpty()) {
                        for (VideoOrderDao order : list) {
                            if (mEpgData.getEpgid().equals(order.getEpgId())) {
                                orderDao.delete(order);
                            }
                        }
                    }
                    List<VideoOrderDao> orderList = orderDao.queryForAll();
                    setOrderList(orderList);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                return null;
            }


            protected void onPostExecute(Void result) {
                if (ReserveMyFragment.refreshHandler != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    ReserveMyFragment.refreshHandler.sendMessage(msg);
                }
                FunctionUtil.showToast(context, "取消预约");
                notifyDataSetChanged();
            }
        };
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
            task.execute(epgData);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, epgData);
        }
    }

    /**
     * Plays the first URL in options. A null or empty list, or an empty first URL, only shows a
     * toast. Every tag except 1 (the live programme) gets a delay for catch-up playback.
     */
    final void startPlay(EpgData epgData, int position, ArrayList<String> options, Object tag, boolean isZb) {
        if (options != null && !options.isEmpty()) {
            String path = options.get(0);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(context, "播放地址为空", Toast.LENGTH_SHORT).show();
            } else {
                // Every ".m3u8" occurrence is removed from the URL before any parameter is
                // appended.
                path = path.replace(".m3u8", "");
                // 非当前播放的节目，附加延迟参数用于回看
                if (1 != ((Integer) tag).intValue()) {
                    String time = epgData.getEpgtime();
                    String date = epgData.getEpgdata();
                    path += "&delay=";
                    String epgTime = date + " " + time;
                    // The offset between the programme's start ("date time") and now is made
                    // positive. For example, a result of -3600 appends "&delay=3600".
                    long delay = LiveUtil.getSecondsSince(epgTime);
                    if (0 > delay) {
                        delay = -delay;
                    }
                    path += delay;
                }
                Resources res = context.getResources();
                Intent intent = new Intent(context, LivePlayActivity.class);
                intent.putExtra(res.getString(R.string.key_hasplaylist), true);
                intent.putExtra(res.getString(R.string.key_playurl), path);
                intent.putExtra(res.getString(R.string.key_channelname), epgData.getEpgname());
                intent.putStringArrayListExtra(res.getString(R.string.key_urlslist), options);
                // The cast needs epgList to be an ArrayList; the empty fallback from setEpgData is
                // one. The player gets the whole day's list along with the chosen position.
                intent.putParcelableArrayListExtra(res.getString(R.string.key_epglist), (ArrayList<EpgData>) epgList);
                intent.putExtra("istoday", isZb);
                intent.putExtra("backplaytime", epgData.getEpgtime());
                if (proFragment == null) {
                    proFragment = new LiveEpgActivity.LiveProFragment();
                }
                // The date last picked in the programme fragment is read from a static field and
                // added only when one has been set.
                clickDate = LiveEpgActivity.LiveProFragment.lastSelectedDate;
                if (clickDate != null) {
                    intent.putExtra("clickDate", clickDate);
                }
                intent.putExtra(res.getString(R.string.key_currentindex), position);
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, "播放地址为空", Toast.LENGTH_SHORT).show();
        }
    }

    class ViewHolder {
        TextView timeView;
        TextView nameView;
        Button reserveButton;
    }

    /**
     * Shows a cancellable progress dialog, asks for authorisation in doInBackground, then either
     * plays or opens the authorisation screen. A null result means success, and a string is a
     * failure message.
     */
    class PlayVideoTask extends AsyncTask<EpgData, Void, String> {
        private ProgressDialog progressDialog;
        private int position;
        private Object tag;
        /**
         * Forwarded unchanged to startPlay and from there to the player as "istoday".
         */
        private boolean isZb = true;
        private EpgData epgData;
        private AuthBean authBean;

        PlayVideoTask(int position, Object tag, boolean isZb) {
            this.position = position;
            this.tag = tag;
            this.isZb = isZb;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(context, "正在请求...", "请稍候...", true, true);
        }

        @Override
        protected String doInBackground(EpgData... params) {
            return requestAuth(params);
        }

        protected String requestAuth(EpgData... params) {
            epgData = params[0];
            // The stored random code is sent with the request. On success, saveAuthBean replaces
            // it with the code from the response, so each request uses the previous reply's code.
            String randomCode = (String) SharedPreferencesUtil.get(context, "randomcode", "");
            JSONObject object = AuthUserPowerUtil.getInstance().fetchUserPower(this.epgData.getChannelid(), MyApplication.userId, "1", randomCode);
            try {
                if (object == null) {
                    return "连接失败";
                }
                // Any code other than "200" returns the server's errmsg. A JSONException returns
                // null with authBean unset, so onPostExecute only closes the dialog.
                if (!"200".equals(object.getString("code"))) {
                    return object.getString("errmsg");
                }
                saveAuthBean(object, randomCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Any non-empty message, including the local connection-failure text, sends the user
            // to the authorisation screen for this channel.
            if (result != null && !"".equals(result)) {
                Intent intent = new Intent(context, PlayerAuthActivity.class);
                intent.putExtra("videotype", 1);
                intent.putExtra("contentid", epgData.getChannelid());
                intent.putExtra("mFromChannelname", epgData.getChannelname());
                context.startActivity(intent);
            } else {
                // authBean stays null when parsing produced no beans, and then nothing happens
                // after the dialog closes.
                if (authBean != null) {
                    ArrayList<String> options = (ArrayList<String>) authBean.getOptions();
                    if (options != null && !options.isEmpty()) {
                        startPlay(epgData, position, options, tag, isZb);
                    } else {
                        Toast.makeText(context, "播放地址不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }


        /**
         * Only the first parsed bean is kept, and its random code is saved to preferences for the
         * next request.
         */
        private void saveAuthBean(JSONObject jsonObject, String randomCode) {
            List<AuthBean> mAuthBeans = AuthUserPowerUtil.getInstance().parseAuthBeans(jsonObject, "1");
            if (mAuthBeans != null && !mAuthBeans.isEmpty()) {
                authBean = mAuthBeans.get(0);
                if (mAuthBeans != null && !mAuthBeans.isEmpty()) {
                    SharedPreferencesUtil.put(context, "randomcode", authBean.getRandomCode());
                }
            }
        }
    }
}
