package com.elmenia;

/**
 * Listener interface for keyboard
 */
public interface NumberKeyboardView$KeyboardListener {
    /**
     * The last digit was deleted
     * @param password the input masked with '*'
     */
    public void onDelete(String password);

    /**
     * The OK button was pressed
     * @param password the input masked with '*'
     */
    public void onDone(String password);

    /**
     * User input a new number
     * @param password the input masked with '*'
     */
    public void onInput(String password);
}
