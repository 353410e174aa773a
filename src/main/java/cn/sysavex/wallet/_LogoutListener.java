/*
 * Listener with a single no-argument callback, onLogout, for reacting to an account logout.
 */
package cn.sysavex.wallet;

/**
 * @Title 账号注销监听器
 */
public interface _LogoutListener {
    void onLogout();
}
