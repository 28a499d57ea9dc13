/*
 * Filter-type codes, equal to the page positions FilterPagerAdapter gives them.
 */
package com.torvenia.mobiletv.ui.demand.filter;

public class FILTER_TYPE {
	public static int SORTED = 0;
	public static int PLAIN = 1;
	public static int FILTERED = 2;
}
