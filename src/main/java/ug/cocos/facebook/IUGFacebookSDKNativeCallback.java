package ug.cocos.facebook;

/**
 * Callback for Native => Cocos2dx so that native results can be passed back.
 */
public interface IUGFacebookSDKNativeCallback {

	/**
	 * Three outcomes: success with both hashes, cancel with no data, or an error message.
	 */
	public void onSuccess(String pixHash, String pixPrivateHash);

	public void onCancel();

	public void onError(String error);

}
