package com.torvenia.mobiletv.ui.demand.column;

/**
 * Video category codes. 1-8 are the on-demand category grid positions, sent as "vediotype" and
 * kept as a history row's videoSubType; -1 stands for none. The other names are aliases.
 */
public class VEDIO_TYPE {

	public static final int TV = 1;
	public static final int MOVIE = 2;
	public static final int VARIETY = 3;
	public static final int ANIMATION = 4;
	public static final int DOCUMENTARY = 5;
	public static final int MUSIC = 6;
	public static final int SPORT = 7;
	public static final int ENTERTAINMENT = 8;

	public static final int TV_SERIES = TV;
	public static final int ANIME = ANIMATION;
	public static final int CARTOON = ANIMATION;
	public static final int SPORTS = SPORT;

	/** Categories that have an episode list: long/short series and shows. */
	public static final int LONG_SERIES = TV;
	public static final int SHORT_SERIES = ANIMATION;
	public static final int LONG_SHOW = VARIETY;
	public static final int SHORT_SHOW = DOCUMENTARY;

	/** Home tabs whose interactive videos open the player. */
	public static final int RECOMMEND = 9;
	public static final int NEWS = 10;
	public static final int ADVICE = 11;
	public static final int DUET = 12;
	public static final int LIVE = 13;
	public static final int SQUARE = 14;
	public static final int DISCOUNT = 15;
	public static final int MICROLIVE = 16;
	public static final int LIFE = 17;
}
