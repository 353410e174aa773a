/*
 * Copies each keyboard event into the owner's edit text: the tag receives the keyboard's encrypted
 * input, the visible text receives the masked string, and the caret moves to the end; submit also
 * dismisses the keyboard.
 */
package com.sp_11003000.keyboard;

import android.text.Selection;

final class KeyboardInputForwarder implements KeyboardCallback {
    final KeyboardTouchHandler owner;

    KeyboardInputForwarder(KeyboardTouchHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onInput(String typedText) {
        this.owner.editText.setTag(this.owner.keyboard.getEncryptedInput());
        this.owner.editText.setText(typedText);
        Selection.setSelection(this.owner.editText.getEditableText(), this.owner.editText.getEditableText().length());
    }

    @Override
    public final void onSubmit(String typedText) {
        // onSubmit runs before the keyboard sets its confirmed flag, so this call still encrypts
        // the DES data on the spot rather than returning a stored result.
        this.owner.editText.setTag(this.owner.keyboard.getEncryptedInput());
        this.owner.editText.setText(typedText);
        Selection.setSelection(this.owner.editText.getEditableText(), this.owner.editText.getEditableText().length());
        this.owner.dismissKeyboard();
    }

    @Override
    public final void onDelete(String typedText) {
        this.owner.editText.setTag(this.owner.keyboard.getEncryptedInput());
        this.owner.editText.setText(typedText);
        Selection.setSelection(this.owner.editText.getEditableText(), this.owner.editText.getEditableText().length());
    }
}
