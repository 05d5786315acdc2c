package ug.cocos.facebook;

/**
 * Callback for Native => Cocos2dx so that native results can be passed back.
 */
public interface IUGFacebookSDKNativeCallback {

	/**
	 * Three outcomes: success with the user id and token, cancel with no data, or an error message.
	 */
	public void onSuccess(String userID, String token);

	public void onCancel();

	public void onError(String error);

}
