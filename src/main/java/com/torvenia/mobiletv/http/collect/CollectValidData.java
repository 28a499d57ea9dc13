/*
 * Read-only holder for a response's code, errmsg and a boolean flag that stays false unless filled
 * in.
 */
package com.torvenia.mobiletv.http.collect;

public class CollectValidData
{
	private String code;
	private String errmsg;
	private boolean flag;

	public String getCode()
	{
		return code;
	}

	public String getErrmsg()
	{
		return errmsg;
	}

	public boolean isFlag() {
		return flag;
	}
}
