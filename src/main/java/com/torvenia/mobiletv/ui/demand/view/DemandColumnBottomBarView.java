/*
 * Bottom bar with two tabs and a date entry. Clicking a tab highlights it. Clicking the date area
 * opens a CalendarSelDialog, sized against the bar and preset from the current label. When
 * setDateText receives a date, it clears both tab highlights, shows the date and dismisses the
 * open dialog, so the tabs and the date behave as one group of choices.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.view.CalendarSelDialog;

public class DemandColumnBottomBarView extends LinearLayout implements View.OnClickListener {
	private LinearLayout anchorLayout, dateLayout;
	private TextView firstTab,secondTab, dateText;
	private Context context;
	/**
	 * Set when onClick opens the dialog and cleared when setDateText dismisses it; null while no
	 * dialog is tracked.
	 */
	private CalendarSelDialog calendarDialog;
	
	
	public DemandColumnBottomBarView(Context context) {
		super(context);
		this.context = context;
		
		LayoutInflater.from(context).inflate(R.layout.demand_col_bottom_bar, this,
				true);
		this.initViews();
	}
	
	public DemandColumnBottomBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.demand_col_bottom_bar, this,
				true);
		this.initViews();
	}
	
	private void initViews() {
		
		this.anchorLayout = (LinearLayout) this.findViewById(R.id.col_bottombar_layout);
		this.firstTab = (TextView) this.findViewById(R.id.col_bottombar_onceday);
		this.secondTab = (TextView) this.findViewById(R.id.col_bottombar_burningday);
		this.dateLayout = (LinearLayout) this.findViewById(R.id.col_bottombar_datesel_layout);
		this.dateText = (TextView) this.findViewById(R.id.col_bottombar_datetxt);
		
		this.bindListeners();
	}
	
	//绑定各个监听器
	private void bindListeners() {
		this.firstTab.setOnClickListener(this);
		this.secondTab.setOnClickListener(this);
		this.dateLayout.setOnClickListener(this);
	}
	
	/**
	 * Index 2 matches neither tab, so both lose their highlight while the label shows the chosen
	 * date.
	 */
	public void setDateText(String data) {
		this.selectTab(2);		
		dateText.setText(data);
		if(this.calendarDialog != null) {
			this.calendarDialog.dismiss();
			this.calendarDialog = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.col_bottombar_onceday:
			this.selectTab(0);
			break;
		case R.id.col_bottombar_burningday:
			this.selectTab(1);
			break;
		case R.id.col_bottombar_datesel_layout:
			//选择日期
			this.calendarDialog = new CalendarSelDialog(context);
			this.calendarDialog.setCanceledOnTouchOutside(true);
			this.calendarDialog.setCancelable(true);
			// The height is read at click time, so it reflects the bar as laid out on screen.
			this.calendarDialog.setBarHeight(this.anchorLayout.getHeight());
			
			String defDate = this.dateText.getText().toString();
			// Only a label that differs from this literal is passed on as the preselected date.
			if(!"日历选择".equals(defDate)) {
				this.calendarDialog.setSelectedDate(defDate);
			}
			
			this.calendarDialog.show();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Index 0 highlights the first tab, 1 the second and 2 neither. Resource 0 removes the
	 * background, and any other index leaves both tabs unchanged.
	 */
	private void selectTab(int index) {
		switch(index) {
			case 0:
				this.firstTab.setBackgroundResource(R.drawable.demand_col_tab_bg);
				this.firstTab.setTextColor(Color.WHITE);
				this.secondTab.setBackgroundResource(0);
				this.secondTab.setTextColor(Color.BLACK);
				break;
			case 1:
				this.firstTab.setBackgroundResource(0);
				this.firstTab.setTextColor(Color.BLACK);
				this.secondTab.setBackgroundResource(R.drawable.demand_col_tab_bg);
				this.secondTab.setTextColor(Color.WHITE);
				break;
			case 2:
				this.firstTab.setBackgroundResource(0);
				this.firstTab.setTextColor(Color.BLACK);
				this.secondTab.setBackgroundResource(0);
				this.secondTab.setTextColor(Color.BLACK);
				break;
			default:
				break;
		}
	}
}
