package com.torvenia.mobiletv.ui.interactive;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.interactive.EachData;
import com.torvenia.mobiletv.ui.adapter.CommonAdapter;
import com.torvenia.mobiletv.ui.adapter.CommonViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InterActiveAdapter extends CommonAdapter<EachData> {

    private ImageLoader imageLoader;

    public InterActiveAdapter(Context context, int layoutResId, ImageLoader imageLoader) {
        super(context, layoutResId);
        this.imageLoader = imageLoader;
    }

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
            title.setCompoundDrawablesWithIntrinsicBounds(2130837763, 0, 0, 0);
        } else if ("2".equals(type)) {
            title.setCompoundDrawablesWithIntrinsicBounds(2130837785, 0, 0, 0);
        } else if ("3".equals(type)) {
            title.setCompoundDrawablesWithIntrinsicBounds(2130837506, 0, 0, 0);
        }
        cvh.setImage(R.id.lastpro_pic, item.getPicture(), imageLoader, 2130837631);

        ViewGroup.LayoutParams params = pic.getLayoutParams();
        params.height = (int) (MyApplication.screenWidth * 0.3783784f);
        pic.setLayoutParams(params);

        cvh.getConvertView().setOnClickListener(new InterActiveAdapter$1(this, type, item));
    }
}
