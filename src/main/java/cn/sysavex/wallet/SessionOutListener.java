/*
 * Callback that SessionTimer runs once the idle limit is reached.
 */
package cn.sysavex.wallet;

/**
 * 会话超时监听器
 * 
 */
public interface SessionOutListener {
	public void OnSessionOut();
}
