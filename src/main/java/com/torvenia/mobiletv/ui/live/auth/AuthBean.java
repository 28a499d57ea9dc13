/*
 * Holds what parseAuthBeans reads from one user-power reply: the charge flag, random code, play
 * address or address, and a list of quality options, each filled through a setter.
 */
package com.torvenia.mobiletv.ui.live.auth;

import java.util.List;

/**
 * 鉴权Bean类
 */
public class AuthBean {

	private String chargeFlag;// 请求得到的charge标志
	private String randomCode;
	private String playAddress;// 请求得到的播放url

	private String address;
	/**
	 * Set only for type "1" replies, in the order suit, high, standard, easy.
	 */
	private List<String> options;

	public void setPlayAddress(String playAddress) {
		this.playAddress = playAddress;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public String getRandomCode() {
		return randomCode;
	}

	public void setRandomCode(String randomCode) {
		this.randomCode = randomCode;
	}

	public void setChargeFlag(String chargeFlag) {
		this.chargeFlag = chargeFlag;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
