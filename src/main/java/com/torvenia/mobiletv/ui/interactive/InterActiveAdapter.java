/*
 * Binds interaction entries to list rows and routes taps by the entry's type string. Types "1",
 * "2" and "3" choose the title icon and, on click, open the topic, vote or event screen with the
 * entry's cid in a Bundle stored under the extra "bundle". The picture height is scaled from the
 * screen width, so rows keep the same proportions on any screen. Any other type, including null,
 * gets no icon and no click action.
 */
package com.torvenia.mobiletv.ui.interactive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.interactive.EachData;
import com.torvenia.mobiletv.ui.adapter.CommonAdapter;
import com.torvenia.mobiletv.ui.adapter.CommonViewHolder;
import com.torvenia.mobiletv.ui.interactive.event.EventActivity;
import com.torvenia.mobiletv.ui.interactive.topic.TopicActivity;
import com.torvenia.mobiletv.ui.interactive.vote.VoteActivity;

import java.util.List;

public class InterActiveAdapter extends CommonAdapter<EachData> {

    private ImageLoader imageLoader;

    public InterActiveAdapter(Context context, int layoutResId, ImageLoader imageLoader) {
        super(context, layoutResId);
        this.imageLoader = imageLoader;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws the rows.
     */
    protected void setItems(List<EachData> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public void bindViewHolder(CommonViewHolder cvh, final EachData item) {
        TextView title = (TextView) cvh.getView(R.id.lastpro_title);
        ImageView pic = (ImageView) cvh.getView(R.id.lastpro_pic);
        final String type = item.getType();
        title.setText(item.getTitle());

        if ("1".equals(type)) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interactive_icon_topic, 0, 0, 0);
        } else if ("2".equals(type)) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interactive_icon_vote, 0, 0, 0);
        } else if ("3".equals(type)) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interactive_icon_event, 0, 0, 0);
        }
        // The picture is loaded through cvh.setImage with the loader passed to the constructor and
        // a default drawable.
        cvh.setImage(R.id.lastpro_pic, item.getPicture(), imageLoader, R.drawable.interactive_default_pic);

        ViewGroup.LayoutParams params = pic.getLayoutParams();
        // The height is screenWidth times 0.3783784, cut to an int: a width of 1080 gives 408.6,
        // so the height is 408.
        params.height = (int) (MyApplication.screenWidth * 0.3783784f);
        pic.setLayoutParams(params);

        // A new listener is made on each bind with this row's type and item, so a recycled view
        // opens the entry it now shows.
        cvh.getConvertView().setOnClickListener(new ItemClickListener(this, type, item));
    }

    /**
     * Each target activity gets its id from the Bundle under the extra "bundle", with a key that
     * depends on the type: talkId, voteId or eventId.
     */
    static class ItemClickListener implements View.OnClickListener {

        final InterActiveAdapter adapter;
        private final String type;
        private final EachData item;

        ItemClickListener(InterActiveAdapter adapter, String type, EachData item) {
            this.adapter = adapter;
            this.type = type;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if ("1".equals(type)) {
                // 话题页面
                Intent topicIntent = new Intent(adapter.context, TopicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("talkId", item.getCid());// 话题id
                topicIntent.putExtra("bundle", bundle);
                adapter.context.startActivity(topicIntent);
            } else if ("2".equals(type)) {
                // 投票页面
                Intent votIntent = new Intent(adapter.context, VoteActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("voteId", item.getCid());// 投票id
                votIntent.putExtra("bundle", bundle);
                adapter.context.startActivity(votIntent);
            } else if ("3".equals(type)) {
                // 活动页面
                Intent eventIntent = new Intent(adapter.context, EventActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("eventId", item.getCid());// 活动id
                // Only event entries also pass their url.
                bundle.putString("url", item.getUrl());
                eventIntent.putExtra("bundle", bundle);
                adapter.context.startActivity(eventIntent);
            }
        }
    }
}
