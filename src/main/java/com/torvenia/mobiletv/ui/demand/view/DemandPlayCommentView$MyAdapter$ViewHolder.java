package com.torvenia.mobiletv.ui.demand.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.mobiletv.R;

/**
 * Holds the child views of one comment row, so rebinding a recycled row needs no findViewById.
 */
class DemandPlayCommentView$MyAdapter$ViewHolder
{
	final DemandPlayCommentView$MyAdapter adapter;
	ImageView avatar; // 头像
    TextView userName; // 用户名
    TextView time;// 评论时间
    TextView content;// 评论内容
	public DemandPlayCommentView$MyAdapter$ViewHolder(DemandPlayCommentView$MyAdapter myAdapter, View v) {
		this.adapter = myAdapter;
		avatar = (ImageView)v.findViewById(R.id.avatar);
		userName = (TextView)v.findViewById(R.id.userName);
		time = (TextView)v.findViewById(R.id.time);
		content = (TextView)v.findViewById(R.id.content);
    }
}
