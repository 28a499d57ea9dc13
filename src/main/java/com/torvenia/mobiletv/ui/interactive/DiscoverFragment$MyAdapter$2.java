package com.torvenia.mobiletv.ui.interactive;

import android.content.Intent;
import android.view.View;

import com.torvenia.mobiletv.ui.InterActiveActivity;
import com.torvenia.mobiletv.ui.interactive.movie.MovieFilmActivity;
import com.torvenia.mobiletv.ui.interactive.special.SpecialActivity;
import com.torvenia.mobiletv.ui.interactive.watch.WatchActivity;

class DiscoverFragment$MyAdapter$2 implements View.OnClickListener {

    final DiscoverFragment$MyAdapter adapter;
    private final int position;

    DiscoverFragment$MyAdapter$2(DiscoverFragment$MyAdapter myadapter, int i) {
        adapter = myadapter;
        position = i;
    }

    @Override
	public void onClick(View v) {
		   switch (position) {
                case 0:
                    adapter.context.startActivity(new Intent(adapter.context,InterActiveActivity.class));
                    break;
                case 1:// 电影
                	Intent movieFilmIntent = new Intent(adapter.context, MovieFilmActivity.class);
                	adapter.fragment.startActivity(movieFilmIntent);
                    break;
                case 2:
                	Intent watchIntent = new Intent(adapter.context, WatchActivity.class);
                	adapter.fragment.startActivity(watchIntent);
                    break;
                case 3:// 专题
                	Intent specialIntent = new Intent(adapter.context, SpecialActivity.class);
                	adapter.fragment.startActivity(specialIntent);
                    break;
                default:
                    break;
                }
	 }
}
