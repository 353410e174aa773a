/*
 * Lets the numeric keyboard report its masked text after each delete, digit and confirm press.
 */
package com.sp_11003000.keyboard;

public abstract interface KeyboardCallback {
    public abstract void onDelete(String str);

    public abstract void onInput(String str);

    public abstract void onSubmit(String str);
}
