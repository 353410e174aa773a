package cn.sysavex.wallet.client.framework.view;

import android.app.Activity;

/**
 * A dialog that is configured first and shown later. Button actions are stored and looked up by
 * index.
 */
public interface DialogMessage {

	/**
	 * Index of the OK button for setActionForBtn and getActionForBtn.
	 */
	public static final int OK_BUTTON_INDEX = 0;
	
	/**
	 * set an action for the specific button
	 * 
	 * @param index index of the button
	 * @param action action to be run when the button is clicked
	 */
	public void setActionForBtn(int index, Runnable action);
	
	/**
	 * get the action for the specific button
	 * 
	 * @param index index of the button
	 * @return the action, or null if no action is set for the button
	 */
	public Runnable getActionForBtn(int index);

	public Activity getActivity();

	/**
	 * show the dialog<br>
	 * NOTE: this dialog is only be configured to be shown. The real time to call
	 * show() method should later than the time to call set*() methods, like
	 * setActionForBtn, setTitle, setContent, ...
	 */
	public void show();
}
