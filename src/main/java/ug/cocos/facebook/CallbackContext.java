package ug.cocos.facebook;

/**
 * Callback interface so that native code can report a result back to its caller.
 */
public interface CallbackContext {

	/**
	 * Receives the result string on success; failures go to error instead.
	 */
	public void success(String result);

	public void error(String reason);
}
