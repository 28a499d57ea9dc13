package com.torvenia.mobiletv.ui.demand.column;

/**
 * Screen type codes; ALL_CHANNEL 0 matches the first demand grid cell.
 */
public class COLUMN_TYPE {
	
	/**全部频道*/
	public static int ALL_CHANNEL = 0;
	
	/**视频主页*/
	public static int VIDEO_COLUMN = 1;

	/** Grid widths: two columns look like the channel list, three like the video column. */
	public static int TWO_COLUMNS = ALL_CHANNEL;

	public static int THREE_COLUMNS = VIDEO_COLUMN;

}
