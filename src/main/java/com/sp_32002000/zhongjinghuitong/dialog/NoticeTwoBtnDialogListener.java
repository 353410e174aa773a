/*
 * Callback with one method per button of a two-button notice.
 */
package com.sp_32002000.zhongjinghuitong.dialog;

public interface NoticeTwoBtnDialogListener {
    public void onPositiveClick();
    public void onNegativeClick();
}
