package com.torvenia.mobiletv.ui.interactive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torvenia.mobiletv.http.interactive.EachData;
import com.torvenia.mobiletv.ui.interactive.event.EventActivity;
import com.torvenia.mobiletv.ui.interactive.topic.TopicActivity;
import com.torvenia.mobiletv.ui.interactive.vote.VoteActivity;

class InterActiveAdapter$1 implements View.OnClickListener {

    final InterActiveAdapter adapter;
    private final String type;
    private final EachData item;

    InterActiveAdapter$1(InterActiveAdapter interactiveadapter, String s, EachData mycommonitem) {
        adapter = interactiveadapter;
        type = s;
        item = mycommonitem;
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
            bundle.putString("url", item.getUrl());
            eventIntent.putExtra("bundle", bundle);
            adapter.context.startActivity(eventIntent);
        }
    }
}
