/*
 * Builds three single-row, single-choice filters for year, region and type from a map of string
 * lists, and reports the combined choice on each click. setFilterData stores the map and calls
 * refreshFilters. refreshFilters prepends a preselected default item to each list, widens each
 * GridView to one fixed-width column per item and gives it a fresh MultFilterAdapter. A click in
 * any adapter moves that adapter's selection, collects the selected text of all three adapters
 * through the outer view and passes the map to the registered callback.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.util.DevUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  多条件筛选
 *
 */
public class DemandMultFilterView extends LinearLayout {

	private GridView yearGrid, regionGrid, typeGrid;
	private MultFilterAdapter yearAdapter, regionAdapter, typeAdapter;
	private Context context;
	private Map<String, List<String>> filterData = null;
	/**
	 * Width in dp of one grid column, shared by all three grids.
	 */
	private static int itemWidthDp = 48;
	
	public DemandMultFilterView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.demand_filter_view, this,
				true);
		initViews();
	}
	public DemandMultFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.demand_filter_view, this,
				true);
		initViews();
	}
	
	private void initViews() {
		this.yearGrid = (GridView) this.findViewById(R.id.year_filter_grid);
		this.regionGrid = (GridView) this.findViewById(R.id.region_filter_grid);
		this.typeGrid = (GridView) this.findViewById(R.id.type_filter_grid);
	}
	
	/**
	 * Needs filterData to hold lists under year, region and type, because buildItems iterates each
	 * list directly. Example: three years give four items including the default, so the year grid
	 * gets four columns and a width of four times dpToPx(48).
	 */
	public void refreshFilters() {
		//按照几个参数配合计算好grid的宽度，并设置好
		int regionNeedWidth = DevUtils.dpToPx(this.context, itemWidthDp);
		
		//计算年份的尺寸
		List<Map<String, Object>> yearData = this.buildItems(this.filterData.get("year"));
		int yearItemCount = yearData.size();
		ViewGroup.LayoutParams lpYear = this.yearGrid.getLayoutParams();
		lpYear.width = regionNeedWidth * yearItemCount;
		this.yearGrid.setLayoutParams(lpYear);
		this.yearGrid.setNumColumns(yearItemCount);
		
		//年份设置
		this.yearAdapter = new MultFilterAdapter(this.context, "year", yearData);
		this.yearGrid.setAdapter(this.yearAdapter);
		
		//计算地区的尺寸
		List<Map<String, Object>> regionData = this.buildItems(this.filterData.get("region"));
		int regionItemCount = regionData.size();
		ViewGroup.LayoutParams lpRegion = this.regionGrid.getLayoutParams();
		lpRegion.width = regionNeedWidth * regionItemCount;
		this.regionGrid.setLayoutParams(lpRegion);
		this.regionGrid.setNumColumns(regionItemCount);
		
		//地区设置
		this.regionAdapter = new MultFilterAdapter(this.context, "region", regionData);
		this.regionGrid.setAdapter(this.regionAdapter);
		
		//计算类别的尺寸
		List<Map<String, Object>> typeData = this.buildItems(this.filterData.get("type"));
		int typeItemCount = typeData.size();
		ViewGroup.LayoutParams lpType = this.typeGrid.getLayoutParams();
		lpType.width = regionNeedWidth * typeItemCount;
		this.typeGrid.setLayoutParams(lpType);
		this.typeGrid.setNumColumns(typeItemCount);
		
		//类别设置
		this.typeAdapter = new MultFilterAdapter(this.context, "type", typeData);
		this.typeGrid.setAdapter(this.typeAdapter);
	}
	
	public void setFilterData(Map<String, List<String>> filterData) {
		this.filterData = filterData;
		this.refreshFilters();
	}
	
	public void setFilterChangeCallBack(IMulFilterChangeCallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * The result always starts with one item whose status is true, so each grid opens with its
	 * first entry selected. Items are HashMaps because the adapter casts them back to HashMap.
	 */
	private List<Map<String, Object>> buildItems(List<String> data) {
		List<Map<String, Object>> dataItems = new ArrayList<Map<String, Object>>();
		
		Map<String, Object> defItem = new HashMap<String, Object>();
		defItem.put("text", "全部");
		defItem.put("status", true);
		
		dataItems.add(defItem);
		
		for(String content : data) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("text", content);
			item.put("status", false);
			
			dataItems.add(item);
		}
		
		return dataItems;
	}
	
	//实际上目前只支持单选
	public class MultFilterAdapter extends BaseAdapter {
		/**
		 * Outer view, used by the click handler to gather the selection across all three grids.
		 */
		final DemandMultFilterView filterView;
		private Context context;
		List<Map<String, Object>> items;
		private String filterKey;
		/**
		 * Set when a selected row is bound or clicked, and null until then, so collectSelection
		 * can return null values before the grids are drawn.
		 */
		String selectedText;

		public MultFilterAdapter(Context context, String filterKey, List items) {
			filterView = DemandMultFilterView.this;

			this.context = context;
			// A null list becomes an empty one, so getCount returns 0.
			this.items = items == null?new ArrayList():items;
			this.filterKey = filterKey;
		}

		public String getSelectedText() {
			return this.selectedText;
		}
		
		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			MultFilterHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.article_mult_filter_item,null);
				holder = new MultFilterHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (MultFilterHolder) convertView.getTag();
			}
			HashMap<String, Object> data = (HashMap<String, Object>) this.items.get(position);
			holder.titleView.setText((String)data.get("text"));
			// Binding a selected row also records its text; this is how selectedText first gets
			// set for the default item.
			if(((Boolean)data.get("status"))) {
				holder.titleView.setTextColor(Color.parseColor("#e67a84"));
				this.selectedText = (String)data.get("text");
			}else {
				holder.titleView.setTextColor(Color.parseColor("#919191"));
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the old selection and marks the clicked row. If the clicked row is
					// already selected, the loop breaks before reaching it and no callback fires.
					// Example: row 0 selected, row 2 clicked: i=0 clears row 0, then i=2 marks row
					// 2, redraws and reports. An old selection after the clicked row is cleared in
					// a later pass, after the callback has run.
					for (int i = 0; i < items.size(); i++) {
						HashMap<String, Object> itemData = (HashMap<String, Object>) items.get(i);
						if(((Boolean)itemData.get("status"))) {
							//点中的就是当前选中项则不处理，否则取消原选中项
							if(i != position) {
								itemData.put("status", false);
							}else {
								break;
							}
						}
						
						if(i == position) {
							itemData.put("status", true);
							notifyDataSetChanged();
							
							selectedText = (String)itemData.get("text");
							//回调
							Map<String, String> selectedMap = filterView.collectSelection();
							// A callback must be set through setFilterChangeCallBack before any
							// click reaches this line.
							callBack.onFilterChanged(selectedMap);
						}
					}
				}
				
			});
			return convertView;
		}
		
		/**
		 * Caches the title view on each recycled row, so getView does not look it up again.
		 */
		class MultFilterHolder{
			final MultFilterAdapter adapter;
			
			TextView titleView;
			
			public MultFilterHolder(View view) {
				adapter = MultFilterAdapter.this;
				this.titleView = (TextView) view.findViewById(R.id.filter_name);
			}
		}
		
	}
	
	//收集用户点选的条件
	public Map<String, String> collectSelection() {
		// Keys match those read from filterData. Requires refreshFilters to have created all three
		// adapters.
		Map<String, String> selectedRet = new HashMap<String, String>();
		
		selectedRet.put("type", this.typeAdapter.getSelectedText());
		selectedRet.put("region", this.regionAdapter.getSelectedText());
		selectedRet.put("year", this.yearAdapter.getSelectedText());
		
		return selectedRet;
	}
	
	IMulFilterChangeCallBack callBack = null;
	public interface IMulFilterChangeCallBack {
		public void onFilterChanged(Map<String, String> selected);
	}
}
