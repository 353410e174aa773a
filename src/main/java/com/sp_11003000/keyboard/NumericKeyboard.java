/*
 * A shuffled PIN pad over a layout that already exists in the activity. The digit buttons show a
 * random permutation of 0-9, and each press appends the button's label to typedText, while
 * callbacks receive only asterisks. At the same time, encryptedText holds the digits DES-encrypted
 * as hex under desKey, a random key made per instance; each press decrypts it, edits the plain
 * digits and encrypts them again. getEncryptedInput and the OK button wrap desKey followed by that
 * hex in RSA with the loaded public key. reset clears the typed state and reshuffles when the pad
 * was hidden.
 */
package com.sp_11003000.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sp_11003000.common.crypto.CryptoUtil;
import com.sp_11003000.common.crypto.PublicKeyLoader;
import com.sp_11003000.common.util.StringUtil;
import com.sp_11003000.wallet.R;

import java.security.PublicKey;
import java.security.SecureRandom;

public final class NumericKeyboard extends LinearLayout implements View.OnClickListener {
    private KeyboardCallback callback;
    private Context context;
    /**
     * Random alphanumeric key drawn once in the constructor; encryptedText depends on it, and
     * while it is empty every encryption yields "".
     */
    private String desKey;
    private Button deleteButton;
    private Button[] digitButtons = new Button[10];
    /**
     * Index i pairs the button id at i with the label at digitLabels[i].
     */
    private int[] digitButtonIds = {R.id.id_custom_keyboard_button_number_0, R.id.id_custom_keyboard_button_number_1, R.id.id_custom_keyboard_button_number_2, R.id.id_custom_keyboard_button_number_3, R.id.id_custom_keyboard_button_number_4, R.id.id_custom_keyboard_button_number_5, R.id.id_custom_keyboard_button_number_6, R.id.id_custom_keyboard_button_number_7, R.id.id_custom_keyboard_button_number_8, R.id.id_custom_keyboard_button_number_9};
    private String[] digitLabels = new String[10];
    /**
     * Holds the DES hex of the digits typed so far until OK is pressed, then the RSA hex built
     * from it.
     */
    private String encryptedText = "";
    private boolean confirmed = false;
    private LinearLayout layout;
    /**
     * Maximum digits accepted; 10 unless limitToSixDigits is called.
     */
    private int maxLength = 10;
    private Button okButton;
    private PublicKey publicKey;
    /**
     * Plain digits typed; reset sets it to "", and KeyboardTouchHandler calls reset before the pad
     * is shown.
     */
    private String typedText;

    public NumericKeyboard(Context context) {
        super(context);
        this.context = context;
        bindViews();
        this.desKey = StringUtil.randomAlphanumeric();
        this.publicKey = PublicKeyLoader.loadPublicKey(context);
    }

    private static String maskText(String text) {
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        // replaceAll treats "." as a regex matching any character except line terminators, so
        // "123" becomes "***".
        return text.replaceAll(".", "*");
    }

    private String encrypt(String plainText) {
        // With nothing typed the result is "", so getEncryptedInput returns "" before the first
        // digit; otherwise the RSA payload is desKey followed by plainText.
        if (StringUtil.anyEmpty(plainText, this.desKey)) {
            return "";
        }
        String desKeyPrefixedPassword = new StringBuilder(String.valueOf(this.desKey)).append(plainText).toString();
        return CryptoUtil.rsaEncryptHex(desKeyPrefixedPassword, this.publicKey);
    }

    private void bindViews() {
        // The pad uses views already in the activity's layout, so the context must be an Activity
        // containing that layout and its button ids.
        this.layout = (LinearLayout) ((Activity) this.context).findViewById(R.id.id_custom_keyboard_main_layout);
        this.deleteButton = (Button) this.layout.findViewById(R.id.id_custom_keyboard_button_del);
        this.okButton = (Button) this.layout.findViewById(R.id.id_custom_keyboard_button_ok);
        // Shuffling comes first so that the loop below can label each button.
        shuffleDigits();
        for (int i = 0; i < this.digitButtons.length; i++) {
            this.digitButtons[i] = (Button) this.layout.findViewById(this.digitButtonIds[i]);
            // The tag carries the digit that onClick appends, separate from the displayed text.
            this.digitButtons[i].setTag(this.digitLabels[i]);
            this.digitButtons[i].setText(this.digitLabels[i]);
            this.digitButtons[i].setOnClickListener(this);
        }
        this.deleteButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
    }

    // Fills the labels with a random permutation of the digits 0-9
    private void shuffleDigits() {
        SecureRandom random = new SecureRandom();
        // Rejection sampling: each slot draws 0-9 until the value is not among earlier slots, e.g.
        // with "7", "2", "9" placed, a draw of "2" is retried and "4" is kept. The last slot
        // accepts only one value, so it takes ten draws on average.
        for (int i = 0; i < 10; i++) {
            String candidate = null;
            boolean duplicate = true;
            while (duplicate) {
                candidate = new StringBuilder(String.valueOf(random.nextInt(10))).toString();
                duplicate = false;
                int j = 0;
                while (true) {
                    if (j >= i) {
                        break;
                    } else if (candidate.equals(this.digitLabels[j])) {
                        duplicate = true;
                        break;
                    } else {
                        j++;
                    }
                }
            }
            this.digitLabels[i] = candidate;
        }
    }

    public final String getEncryptedInput() {
        // Before OK, the DES hex is wrapped in RSA on each call; after OK, the stored RSA result
        // is returned as is.
        if (!this.confirmed) {
            return encrypt(this.encryptedText);
        }
        return this.encryptedText;
    }

    public final void setCallback(KeyboardCallback callback) {
        this.callback = callback;
    }

    public final void reset() {
        this.typedText = "";
        this.encryptedText = "";
        this.confirmed = false;
        // Reshuffling happens only when the pad was hidden, so a reset on a visible pad keeps the
        // current button order.
        if (this.layout != null && this.layout.getVisibility() != View.VISIBLE) {
            this.layout.setVisibility(View.VISIBLE);
            shuffleDigits();
            for (int i = 0; i < this.digitButtons.length; i++) {
                this.digitButtons[i].setTag(this.digitLabels[i]);
                this.digitButtons[i].setText(this.digitLabels[i]);
            }
        }
    }

    public final void hide() {
        if (this.layout != null && this.layout.getVisibility() == View.VISIBLE) {
            // INVISIBLE hides the layout while it keeps its space.
            this.layout.setVisibility(View.INVISIBLE);
        }
    }

    public final boolean isVisible() {
        // Only VISIBLE counts; hide leaves the layout INVISIBLE, which reads as not visible.
        return this.layout != null && this.layout.getVisibility() == View.VISIBLE;
    }

    public final int getLayoutHeight() {
        if (this.layout != null) {
            // getHeight is 0 until the layout has been measured and laid out.
            return this.layout.getHeight();
        }
        return 0;
    }

    public final void limitToSixDigits() {
        this.maxLength = 6;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.id_custom_keyboard_button_del) {
            // Deleting with nothing typed does nothing and sends no callback.
            if (this.typedText != null && this.typedText.length() > 0) {
                this.typedText = this.typedText.substring(0, this.typedText.length() - 1);
                String previousEncrypted = this.encryptedText;
                if (StringUtil.anyEmpty(previousEncrypted, this.desKey)) {
                    previousEncrypted = "";
                } else {
                    // The DES data is decrypted, its last digit is dropped and the rest is
                    // encrypted again, e.g. "12" becomes "1" under the same key.
                    String recovered = CryptoUtil.desDecryptHex(previousEncrypted, this.desKey);
                    previousEncrypted = CryptoUtil.desEncryptHex(recovered.substring(0, recovered.length() - 1), this.desKey);
                }
                this.encryptedText = previousEncrypted;
                if (this.callback != null) {
                    this.callback.onDelete(maskText(this.typedText));
                }
            }
        } else if (v.getId() == R.id.id_custom_keyboard_button_ok) {
            // The callback runs before confirmed and encryptedText change, so a getEncryptedInput
            // call made from it still encrypts on demand.
            if (this.callback != null) {
                this.callback.onSubmit(maskText(this.typedText));
            }
            this.confirmed = true;
            this.encryptedText = encrypt(this.encryptedText);
            hide();
        } else if (this.typedText.length() < this.maxLength) {
            String digitLabel = (String) ((Button) v).getTag();
            this.typedText = String.valueOf(this.typedText) + digitLabel;
            String previousEncrypted = this.encryptedText;
            String digitsSoFar = previousEncrypted;
            if (!StringUtil.isEmpty(this.desKey)) {
                if (!StringUtil.isEmpty(previousEncrypted)) {
                    // An empty encryptedText means no digits yet, so the new digit is encrypted
                    // alone.
                    digitsSoFar = CryptoUtil.desDecryptHex(previousEncrypted, this.desKey);
                }
                digitsSoFar = CryptoUtil.desEncryptHex(new StringBuilder(String.valueOf(digitsSoFar)).append(digitLabel).toString(), this.desKey);
            } else {
                // Without a key, the encrypted form stays "".
                digitsSoFar = "";
            }
            this.encryptedText = digitsSoFar;
            if (this.callback != null) {
                this.callback.onInput(maskText(this.typedText));
            }
        }
    }
}
