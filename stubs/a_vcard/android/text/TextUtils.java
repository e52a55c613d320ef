// Stands in for a_vcard.android.text.TextUtils (the text helper bundled with the a_vcard library),
// which no package registry serves; only the member the app calls is here.
package a_vcard.android.text;

public class TextUtils {

    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
