/*
 * Read-only holder for a response's code and errmsg strings, with no setters.
 */
package com.torvenia.mobiletv.http.collect;

public class CollectAddData
{
	private String code;
	private String errmsg;

	public String getCode()
	{
		return code;
	}

	public String getErrmsg()
	{
		return errmsg;
	}
}
