/*
 * Callback that a notice dialog invokes when its single button is tapped.
 */
package com.sp_32002000.zhongjinghuitong.dialog;

public interface NoticeOneBtnDialogListener {
    public void onPositiveClick();
}
