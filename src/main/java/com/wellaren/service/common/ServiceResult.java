/*
 * ForumManager's failures carry null data, and the message is null when the forum or the exception
 * gives none.
 */
package com.wellaren.service.common;

/**
 * What a call to a service gives back: whether it succeeded, its data and the service's message.
 */
public class ServiceResult<T> {
	public boolean success;
	public T data;
	public String message;

	public ServiceResult(boolean success, T data, String message) {
		this.success = success;
		this.data = data;
		this.message = message;
	}
}
