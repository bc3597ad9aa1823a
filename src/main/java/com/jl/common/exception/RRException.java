/*
 * Unchecked exception whose message RRExceptionHandler returns as an error result.
 */
package com.jl.common.exception;

/**
 * 自定义异常
 */
public class RRException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RRException(String msg) {
		super(msg);
	}
}
