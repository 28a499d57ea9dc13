package com.model;

/**
 * Answer of the play service for one play url: code -1 is an error told in message, url is the
 * stream to open.
 */
public class BasePlayBean {
	public int code;
	public String message;
	public String url;
}
