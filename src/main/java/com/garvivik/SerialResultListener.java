package com.garvivik;

public interface SerialResultListener {
	// SerialNum reports 0 (server answer in info), 1 (empty answer), 2 (no answer).
	int VERIFY_CANCELED = 3;

	void OnResult(String code, int iQuery, byte[] info);

	boolean OnQueryCodeValid(String code);
}
