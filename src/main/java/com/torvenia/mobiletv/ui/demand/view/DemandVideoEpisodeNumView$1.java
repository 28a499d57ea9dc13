package com.torvenia.mobiletv.ui.demand.view;

class DemandVideoEpisodeNumView$1 implements DemandVideoEpisodeNumAdapter.IEpisodeNumChangeCallBack {
	final DemandVideoEpisodeNumView view;

	DemandVideoEpisodeNumView$1(DemandVideoEpisodeNumView view){
		this.view = view;
	}

	@Override
	public void onEpisodeNumChanged(int paramInt) {
		// The listener runs before selectedNum is updated, so inside onNumChanged it still holds
		// the previous number.
		view.changeCallBack.onNumChanged(paramInt);
		view.selectedNum = paramInt;
	}
}
