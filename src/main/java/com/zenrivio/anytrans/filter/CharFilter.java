package com.zenrivio.anytrans.filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filters that drop unwanted characters from typed or pasted text.
 */
public class CharFilter implements InputFilter {

    private final String blocked;

    private CharFilter(String blocked) {
        this.blocked = blocked;
    }

    /**
     * Drops line breaks, so a name stays on one line.
     */
    public static InputFilter newlineCharFilter() {
        return new CharFilter("\n\r");
    }

    /**
     * Drops '.', so a name cannot carry or change an extension.
     */
    public static InputFilter newPointCharFilter() {
        return new CharFilter(".");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (blocked.indexOf(c) >= 0) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept == null ? null : kept.toString();
    }
}
