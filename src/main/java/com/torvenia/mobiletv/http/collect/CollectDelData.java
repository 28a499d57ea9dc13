/*
 * Read-only holder for a response's code and errmsg strings; it has no setters.
 */
package com.torvenia.mobiletv.http.collect;

public class CollectDelData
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
