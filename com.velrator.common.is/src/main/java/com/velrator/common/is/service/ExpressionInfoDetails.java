/*
 * Read-only result of IServer.getExpressionInfo that bundles an expression's size, type name and
 * value text.
 */
package com.velrator.common.is.service;

public class ExpressionInfoDetails {
	/**
	 * The size is a boxed Integer, so it may be null, and unboxing a null size into an int throws
	 * NullPointerException.
	 */
	private Integer expressionSize;
	private String expressionType;
	private String expressionValue;

	public ExpressionInfoDetails(Integer expressionSize, String expressionType, String expressionValue) {
		this.expressionSize = expressionSize;
		this.expressionType = expressionType;
		this.expressionValue = expressionValue;
	}

	public Integer getExpressionSize() {
		return expressionSize;
	}

	public String getExpressionType() {
		return expressionType;
	}

	public String getExpressionValue() {
		return expressionValue;
	}
}
