package com.torvenia.mobiletv.ui.demand.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.comment.CommentList;
import com.torvenia.mobiletv.util.TimeUtil;

/**
 * Shows commentList from the owning view. Each swap or append must be followed by
 * notifyDataSetChanged.
 */
class DemandPlayCommentView$MyAdapter extends BaseAdapter
{

	final DemandPlayCommentView commentView;
	
	DemandPlayCommentView$MyAdapter(DemandPlayCommentView demandPlayCommentView)
	{
		super();
		commentView = demandPlayCommentView;
	}

	public int getCount() {
		return commentView.commentList.size();
	}

	public Object getItem(int i) {
		return commentView.commentList.get(i);
	}

	public long getItemId(int i) {
		// The id is just the position.
		return i;
	}

	public View getView(final int position, View view, ViewGroup viewgroup) 
	{
		DemandPlayCommentView$MyAdapter$ViewHolder viewholder = null;
        String commentTime;
        // Rows are recycled: a new row is inflated and tagged with its holder only when no view is
        // given.
        if (view == null)
        {
            view = LayoutInflater.from(commentView.activity).inflate(R.layout.item_demand_play_comment, null);
            viewholder = new DemandPlayCommentView$MyAdapter$ViewHolder(this, view);
            view.setTag(viewholder);
        } else
        {
            viewholder = (DemandPlayCommentView$MyAdapter$ViewHolder)view.getTag();
        }
        CommentList comm = commentView.commentList.get(position);
        viewholder.userName.setText(comm.getUser_name());
        // Shown relative to the current time on every bind.
        commentTime = TimeUtil.getRelativeTime(TimeUtil.getCurrentDateTime(), comm.getSubtime());
        viewholder.time.setText(commentTime);
        viewholder.content.setText(comm.getComment());
        // The avatar goes through the application's shared image loader.
        commentView.app.imageLoader.displayImage(comm.getUser_img(), viewholder.avatar);
        return view;
	}

}
