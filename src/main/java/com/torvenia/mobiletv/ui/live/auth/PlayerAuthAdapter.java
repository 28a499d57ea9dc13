/*
 * Lists PlayerAuthModel entries as numbered rows, each showing a 1-based index and the entry's
 * content. The list comes from setModels, and the caller calls notifyDataSetChanged afterwards; a
 * null list shows no rows. Rows reuse inflated views through a ViewHandle stored as the view's
 * tag.
 */
package com.torvenia.mobiletv.ui.live.auth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvenia.mobiletv.R;

import java.util.List;

public class PlayerAuthAdapter extends BaseAdapter {

	private Context context;
	private List<PlayerAuthModel> models;

	public PlayerAuthAdapter(Context context) {
		this.context = context;
	}

	public void setModels(List<PlayerAuthModel> models) {
		this.models = models;
	}

	@Override
	public int getCount() {
		return models == null ? 0 : models.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values, so row data is read only in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle viewHandle;
		if (convertView == null) {
			viewHandle = new ViewHandle(this);
			convertView = LayoutInflater.from(context).inflate(R.layout.teletext_list_item, null);
			viewHandle.indexText = (TextView) convertView.findViewById(R.id.textView_index);
			viewHandle.contentText = (TextView) convertView.findViewById(R.id.textView_content);
			convertView.setTag(viewHandle);
		} else {
			viewHandle = (ViewHandle) convertView.getTag();
		}
		// Position 0 shows "1".
		viewHandle.indexText.setText((position + 1) + "");
		PlayerAuthModel model = models.get(position);
		viewHandle.contentText.setText(model.getContent());
		return convertView;
	}

}
