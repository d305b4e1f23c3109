package com.elberex.plugin;

/**
 * Outcome of a billing operation: response 0 is success, any other value a failure.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * Tests match this exact text, such as "IabResult: User canceled. (response -1005)".
	 */
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
