/*
 * Colors one character range of a TextView's text.
 */
package com.zenrivio.anytrans.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * 修改TextView指定字体颜色
 */
public class SetTextColor {

    public void SetTextViewColor(TextView textView,String color,int start,int end){
        // toString drops any spans already on the text, so earlier colorings are lost; start is
        // inclusive and end is exclusive.
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText().toString());
        // parseColor takes forms like "#RRGGBB" and throws IllegalArgumentException on an unknown
        // color.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(color));
        builder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }
}
