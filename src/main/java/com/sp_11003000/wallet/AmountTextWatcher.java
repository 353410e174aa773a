/*
 * Normalizes the amount field after each edit by stripping redundant leading zeros, capping the
 * integer part at four digits and keeping at most two decimals. Only afterTextChanged does work.
 * It edits the Editable in place, or, for the decimal cap, resets the text of activity.amountInput
 * and moves the cursor to its end. Each change fires the watcher again, so rules that trim one
 * character rely on the next callback to check again.
 */
package com.sp_11003000.wallet;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.sp_11003000.common.util.StringUtil;

import java.math.BigDecimal;

final class AmountTextWatcher implements TextWatcher {
    final MainActivity activity;

    AmountTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int pointIndex = 0;
        String editabString = editable.toString();
        if (StringUtil.isEmpty(editabString)) {
            return;
        }
        if(editabString.indexOf(".")!=-1){ //输入了小数点
            //把只输入一个小数点视为不合法，重置为空
            if(editabString.length()==1 && ".".equals(editabString)){
                editable.delete(0,1);
            }
            //取小数点所在位置
            if(editabString.contains(".")){
                // pointIndex is the index of the dot, which equals the number of integer digits,
                // e.g. 3 for "125.5".
                pointIndex = editabString.indexOf(".");
            }else{
                pointIndex = editabString.length();
            }
            //去掉多余的前导零
            if(pointIndex>1){
                // Drops the integer part's redundant leading zeros, as many as its BigDecimal plain
                // form removes: "0012.5" becomes "12.5" and "00.5" becomes "0.5"; "12." stays.
                BigDecimal bd = new BigDecimal(editabString.substring(0, pointIndex));
                String value = bd.toPlainString();
                if(pointIndex>value.length()){
                    editable.delete(0,pointIndex-value.length());
                    // Returns right after the delete because that change runs this watcher again
                    // on the shortened text.
                    return;
                }
            }
            //整数部分最多4位
            if(pointIndex>4){
                // Removes the digit just before the dot, so "12345.6" becomes "1234.6".
                editable.delete(pointIndex-1,pointIndex);
            }
            //最多保留两位小数
            int length = editabString.substring(editabString.indexOf(".")).length();
            if(length>3){
                // Drops the last character, e.g. "1.234" becomes "1.23". Since setText replaces
                // the whole text, the cursor is then put back at the end.
                String text = editabString.substring(0,editabString.length()-1);
                activity.amountInput.setText(text);
                Editable ea = activity.amountInput.getText();
                Selection.setSelection(ea, text.length());
            }

        }else{
            if(editabString.contains(".")){
                pointIndex = editabString.indexOf(".");
            }else{
                pointIndex = editabString.length();
            }
            //没有输入小数点时，去掉多余的前导零
            if(pointIndex>1){
                // Parses the whole text as a number: "007" has the plain form "7", so two
                // characters are deleted from the front. A single "0" never reaches here.
                BigDecimal bd = new BigDecimal(editable.toString());
                String value = bd.toPlainString();
                if(editabString.length()>value.length()){
                    editable.delete(0,editabString.length()-value.length());
                }
            }
        }
    }
}
