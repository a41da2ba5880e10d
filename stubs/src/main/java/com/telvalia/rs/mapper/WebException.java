package com.telvalia.rs.mapper;

/**
 * 平台替身：带HTTP状态的运行时异常
 */
public class WebException extends RuntimeException {

	public final int status;

	public WebException(int status, String message) {
		super(message);
		this.status = status;
	}
}
