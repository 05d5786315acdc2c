/*
 * Declares success and failure callbacks that each carry a message string.
 */
package ug.cocos.helpshift;

public interface CallbackContext {
	public void success(String message);
	public void error(String message);
}
