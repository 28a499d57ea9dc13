package com.torvenia.mobiletv.ui.demand.play;

import android.support.v4.view.ViewPager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Notified when a different page is selected to update bottom bar
 */
class DemandPlayChildFragment$MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

	final DemandPlayChildFragment fragment;

	DemandPlayChildFragment$MyOnPageChangeListener(DemandPlayChildFragment fragment) {
		this.fragment = fragment;
	}

	public void onPageScrollStateChanged(int arg0) {
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int selectedIndex) {

		// Slides the cursor from the old tab to the new one. With pageWidth 360, moving from page
		// 0 to page 2 goes from 0 to 720 px.
		Animation animation = new TranslateAnimation(fragment.pageWidth
				* fragment.currentPage, fragment.pageWidth * selectedIndex, 0, 0);

		// A column shows bar 0 on related and bar 1 on comments. A single video shows bar 1 only
		// on its comments page (2 or 3) and hides it elsewhere.
		switch (selectedIndex) {
		case 0:
			if(!fragment.isSingleVideo){
				((DemandPlayFragment)fragment.getParentFragment()).showBottomBar(0);
			}else{
				((DemandPlayFragment)fragment.getParentFragment()).hideBottomBar();
			}
			
			break;

		case 1:
			if(!fragment.isSingleVideo){
				((DemandPlayFragment)fragment.getParentFragment()).showBottomBar(1);
			}else{
				((DemandPlayFragment)fragment.getParentFragment()).hideBottomBar();
			}
			
			break;

		case 2:
			if ( fragment.hasEpisodeList ) {
				((DemandPlayFragment)fragment.getParentFragment()).hideBottomBar();
			}else{
				((DemandPlayFragment)fragment.getParentFragment()).showBottomBar(1);
			}
			
			break;

		case 3:
			((DemandPlayFragment)fragment.getParentFragment()).showBottomBar(1);
			break;
		}
		// Updated after the animation is built, so that the animation starts from the previous
		// page.
		fragment.currentPage = selectedIndex;
		// Keeps the cursor at its end position after the animation finishes.
		animation.setFillAfter(true);
		animation.setDuration(300);
		fragment.cursorView.startAnimation(animation);
	}

}
