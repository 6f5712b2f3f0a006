package jp.obtator.lib.billing.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is basically a wrapper that contains a response code and a
 * message. The response code can tell you whether the operation was
 * successful or not. The message can elaborate the response code, if
 * that is helpful, or describe why an  error occurred.
 * It also includes convenience methods for
 * checking the response code.
 */
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
    	mResponse = response;
    	if (message == null || message.trim().length() == 0) mMessage = IabHelper.getResponseDesc(response);
    	else mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }
    /**
     * Returns the result message as String value.
     * @return the result message as String value.
     */
    public String getMessage() {
    	return mMessage;
    }
    /**
     * Returns whether the operation has succeeded.
     * @return True represents success. False represents a failure.
     */
    public boolean isSuccess() {
    	return mResponse == 0;
    }

    /**
     * Returns whether the operation has failed.
     * @return True represents a failure. False represents success.
     */
    public boolean isFailure() {
    	return !isSuccess();
    }

    public String toString() {
    	return "IabResult: " + getMessage();
    }
}
