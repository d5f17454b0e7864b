package com.milerio.trans18;

// 标签回调接口
public interface TagCallback {
	/**
	 * <p>
	 * Title: TagCallback
	 * </p>
	 * <p>
	 * Description: 标签回调接口
	 * </p>
	 * */
	void tagCallback(ReadTag preadTag);
	/**
	 * Receives the error code when a tag read fails.
	 */
	int tagCallbackFailed(int error);
}
