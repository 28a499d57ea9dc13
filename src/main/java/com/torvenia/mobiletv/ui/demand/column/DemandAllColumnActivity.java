/*
 * Shows a grid of columns handed in by the caller, each with a name and a remotely loaded picture,
 * and opens a column's video list when its cell is tapped. The activity takes the Bundle under the
 * "bundle" extra, titles itself from its "channelName" and passes the same Bundle to
 * DemandAllColumnFragment as arguments. The fragment pulls the parcelable "columnList" from those
 * arguments in onCreate, and MyAdapter reads that list straight from the fragment, so the list is
 * in place before onCreateView builds the grid.
 */
package com.torvenia.mobiletv.ui.demand.column;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnInfoChild;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 点播频道
 */
public class DemandAllColumnActivity extends BaseActivity
   {
	
	
	@Override
	protected int getStubIndex()
	   {
		// Value handed to BaseActivity's hook; DemandColumnActivity returns 1 for the same hook.
		return 0;
	   }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	   {
		super.onCreate(savedInstanceState);
		
		// The launching Intent must carry this Bundle; if the extra is absent getBundleExtra
		// returns null and the getString call below throws.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		DemandAllColumnFragment fragment = new DemandAllColumnFragment();
		fragment.setArguments(bundle);
		
		initTitleBar(bundle.getString("channelName"));
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.commit();
		
	   }
	
	

public static class DemandAllColumnFragment extends BaseFragment
   {
	private PullToRefreshGridView pullRefreshGrid;
    private GridView gridView;
    private MyAdapter adapter;
	ArrayList<DemandColumnInfoChild> columnList = new ArrayList<DemandColumnInfoChild>();
	
	
	@SuppressWarnings("unchecked")
	@Override
	   public void onCreate(Bundle savedInstanceState)
	       {
		super.onCreate(savedInstanceState);
		// Replaces the initial empty list with the caller's, so the adapter created later in
		// onCreateView shows the passed columns.
		columnList = getArguments().getParcelableArrayList("columnList");
	       }

	@Override
	public View onCreateView(LayoutInflater inflater ,ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.demand_column_activity, null);
		pullRefreshGrid =(PullToRefreshGridView)view.findViewById(R.id.column_gridview);
		// The pull-to-refresh widget wraps a plain GridView, and the adapter is set on that inner
		// view.
		gridView = pullRefreshGrid.getRefreshableView();
		adapter = new MyAdapter(this);
		gridView.setAdapter(adapter);
		return view;
	}
	
	 class MyAdapter extends BaseAdapter{
		 final DemandAllColumnFragment fragment;
		 
		 MyAdapter(DemandAllColumnFragment fragment){
			 this.fragment = fragment;
		 }

		@Override
		public int getCount()
		   {
			return fragment.columnList.size();
		   }

		@Override
		public Object getItem(int position)
		   {
			return fragment.columnList.get(position);
		   }

		@Override
		public long getItemId(int position)
		   {
			return position;
		   }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		   {
			ViewHolder holder =null;
			// A holder is inflated and cached only when no recycled cell is given; otherwise it
			// comes from the cell's tag.
			if(convertView == null){
				convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.demand_column_grid_item, null);
				holder = new ViewHolder(this,convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			final DemandColumnInfoChild  child = fragment.columnList.get(position);
			holder.title.setText(child.getColumnname());
			 
			 // default_logo is shown when loading starts, when it fails and when it ends with no
			 // bitmap, so a recycled cell shows the placeholder rather than the previous item's
			 // picture while its image loads; a cancelled load leaves the cell as it is.
			 fragment.imageLoader.displayImage(child.getPicture(), holder.icon, new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view)
				   {
					((ImageView) view).setImageResource(R.drawable.default_logo);
				   }

				@Override
				public void onLoadingFailed(String imageUri,
						View view, FailReason failReason)
				   {
					((ImageView) view).setImageResource(R.drawable.default_logo);
				   }

				@Override
				public void onLoadingComplete(String imageUri,
						View view, Bitmap loadedImage)
				   {
					 if (loadedImage == null) {  
						 ((ImageView) view).setImageResource(R.drawable.default_logo);
                     } 
						
				   }

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				   {
				   }});
			 
			// Opens DemandColumnActivity with this item's "columnId" and "columnName" in a Bundle
			// under "bundle", the keys that activity and its fragment read; the final child ties
			// each listener to the item bound here.
			convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				   {
					Intent intent = new Intent();
					intent.setClass(fragment.activity, DemandColumnActivity.class);
					Bundle bundle  = new Bundle();
					bundle.putString("columnId", child.getColumnid());
					bundle.putString("columnName", child.getColumnname());
					intent.putExtra("bundle", bundle);
					fragment.activity.startActivity(intent);
				   }});
			
			return convertView;
		   }


		class ViewHolder{
			   final MyAdapter adapter;
			   TextView title;
			   ImageView icon;
			   
			   public ViewHolder(MyAdapter adapter,View view){
				   this.adapter =adapter;
				   icon =(ImageView)view.findViewById(R.id.column_item_icon);
				   title =(TextView)view.findViewById(R.id.column_item_title);
			   }
		   } 
	  }
     }
   }
