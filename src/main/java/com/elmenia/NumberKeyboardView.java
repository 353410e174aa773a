/*
 * Drives a digit keypad that is already laid out in the host Activity; its ten digit buttons are
 * relabelled in a random order. Each digit button carries its digit in its tag. onClick appends
 * that digit to the plain input, removes the last character on delete, or reports completion on
 * OK. Every change reaches the listener already masked with one asterisk per character. show
 * resets the input and reshuffles only when the layout was hidden, and hide makes the layout
 * invisible rather than gone.
 */
package com.elmenia;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sp_11004000.Wallet.R;
import com.sp_11004000.Wallet.headoffice.common.util.Util;

import java.util.Random;

public class NumberKeyboardView extends LinearLayout implements View.OnClickListener {

	private Button[] numberButtons = new Button[10];

	private int[] numberButtonIds =  {
			R.id.id_custom_keyboard_button_number_0,
			R.id.id_custom_keyboard_button_number_1,
			R.id.id_custom_keyboard_button_number_2,
			R.id.id_custom_keyboard_button_number_3,
			R.id.id_custom_keyboard_button_number_4,
			R.id.id_custom_keyboard_button_number_5,
			R.id.id_custom_keyboard_button_number_6,
			R.id.id_custom_keyboard_button_number_7,
			R.id.id_custom_keyboard_button_number_8,
			R.id.id_custom_keyboard_button_number_9,
	};

	
	/**
	 * Digit strings for the buttons, index-aligned with numberButtons and filled by
	 * shuffleNumbers.
	 */
	private String []numberValues = new String [10];

	private Button deleteButton;
	private Button okButton;

	private String input;

	private KeyboardListener listener;
	private LinearLayout mainLayout;

	private Context context;

	/**
	 * Kept equal to input after each edit and read back by the adapter as the field's tag.
	 */
	private String encodeInput = "";

	/**
	 * Maximum number of digits accepted; digit presses are ignored once the input reaches it.
	 */
	private int inputLength = 10;

	public NumberKeyboardView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private static  String maskText(String input) {
		String ret = "";
		if (!Util.isEmpty(input)) {
			// The regex "." matches every character, so "123" becomes "***"; null or empty input
			// gives an empty string.
			ret = input.replaceAll(".", "*");
		}
		return ret;
	}


	private void initViews() {
		// Looks the layout up in the Activity rather than inflating it, so the context must be an
		// Activity whose content contains these ids.
		mainLayout = (LinearLayout) ((Activity) context).findViewById(R.id.id_custom_keyboard_main_layout);
		
		deleteButton = (Button) mainLayout.findViewById(R.id.id_custom_keyboard_button_del);

		okButton = (Button) mainLayout.findViewById(R.id.id_custom_keyboard_button_ok);
		okButton.setText("完成");

		//Shuffle the digits before assigning them to the buttons
		shuffleNumbers();

		//Get number buttons and init it
		for (int i = 0; i < numberButtons.length; i++){
			numberButtons[i] = (Button) mainLayout.findViewById(numberButtonIds[i]);
			numberButtons[i].setTag(numberValues[i]);
			numberButtons[i].setText(numberValues[i]);
			numberButtons[i].setOnClickListener(this);
		}


		deleteButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
	}

	/**
	 * 对键盘显示的数字进行乱序处理
	 */
	private void shuffleNumbers(){
		Random rand = new Random();
		String temp = null;

		for(int i=0;i < numberValues.length;i++){
			boolean flag = true;
			while(flag){
				// Draws a digit and redraws while it matches an earlier slot, so the ten slots do
				// not repeat and later slots may need several tries.
				temp = ""+(Math.abs(rand.nextInt())%10);
				flag = false;
				for(int j=0;j<i;j++){
					if(temp.equals(numberValues[j])){
						flag = true;
						break;
					}
				}
			}
			numberValues[i] = temp;
		}
	}


	public String getEncodeInput() {
		return encodeInput;
	}


	public String getInput() {
		return input;
	}


	/**
	 * Get keyboard main view height
	 * @return height
	 */
	public int getViewHeight(){
		int ret = 0;
		if(mainLayout!=null){
			ret = mainLayout.getHeight();
		}
		return ret;
	}

	public void hide(){
		if(mainLayout!=null && mainLayout.getVisibility()==View.VISIBLE){
			mainLayout.setVisibility(View.INVISIBLE);
		}
	}

	public boolean isVisibility(){
		return mainLayout!=null && mainLayout.getVisibility()==View.VISIBLE;
	}

	public void onClick(View v) {
		//Check input could be null
		if(v.getId() == R.id.id_custom_keyboard_button_del){
			// Delete on an empty or unset input does nothing and sends no event.
			if(input!=null && input.length()>0){
				input = input.substring(0, input.length()-1);
				encodeInput = input;
				if(listener!=null){
					listener.onDelete(maskText(input));
				}
			}
		} else if (v.getId() == R.id.id_custom_keyboard_button_ok) {
			if(listener!=null){
				listener.onDone(maskText(input));
			}
			
			// Hides even without a listener, and the listener's own hide call then finds the
			// layout already invisible.
			this.hide();
		} else {
			// The pressed button's tag, not its label, supplies the digit appended here.
			if(input.length() < inputLength){
				String num = (String) ((Button)v).getTag();
				input += num;
				encodeInput = input;

				if(listener!=null){
					listener.onInput(maskText(input));
				}
			}
		}
	}


	public void setInputLength(int inputLength){
		this.inputLength = inputLength;
	}

	public void setKeyboardListener(KeyboardListener listener){
		this.listener = listener;
	}


	public void show(){
		input = "";
		encodeInput = "";

		// Reshuffles only on the change from hidden to visible, so repeated show calls keep the
		// layout while still clearing the input.
		if(mainLayout!=null && mainLayout.getVisibility()!=View.VISIBLE){
			mainLayout.setVisibility(View.VISIBLE);
			shuffleNumbers();
			for (int i = 0; i < numberButtons.length; i++){
				numberButtons[i].setTag(numberValues[i]);
				numberButtons[i].setText(numberValues[i]);
			}
		}
	}

	/**
	 * Listener interface for keyboard
	 */
	public interface KeyboardListener {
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
}
