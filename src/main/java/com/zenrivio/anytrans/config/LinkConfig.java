/*
 * Picks a localized web address from the device's default language. Each of the three methods
 * compares Locale.getDefault().getLanguage() with a fixed set of two-letter codes and returns the
 * matching regional address. Any other language falls back to the English address. The language is
 * read on every call, so a locale change takes effect on the next call.
 */
package com.zenrivio.anytrans.config;

import java.util.Locale;

public class LinkConfig
{
    public static String getLink()
    {
        // getLanguage gives only the lowercase language code, so French locales for any region,
        // such as Canada or France, all return "fr" and match the French branch.
        String language = Locale.getDefault().getLanguage();
        // The en and zh branches return this same default, so they change nothing. A language that
        // is not listed, for example "it", also returns this value.
        String url = "www.vendor.example/anytrans/daa.htm";

        if (language.equals("en"))
        {
            url = "www.vendor.example/anytrans/daa.htm";
        }
        else if (language.equals("ja"))
        {
            // Japanese is the only branch that switches to another domain; the others add a
            // language path segment.
            url = "www.vendor-jp.example/anytrans/daa.htm";
        }
        else if (language.equals("fr"))
        {
            url = "www.vendor.example/fr/anytrans/daa.htm";
        }
        else if (language.equals("de"))
        {
            url = "www.vendor.example/de/anytrans/daa.htm";
        }
        else if (language.equals("es"))
        {
            url = "www.vendor.example/es/anytrans/daa.htm";
        }
        else if (language.equals("ar"))
        {
            url = "www.vendor.example/ar/anytrans/daa.htm";
        }
        else if (language.equals("zh"))
        {
            url = "www.vendor.example/anytrans/daa.htm";
        }

        // The addresses from this method have no scheme prefix, unlike those of the other two
        // methods, so a caller that needs a full URL must add one.
        return url;
    }

    /**
     * Same language mapping as getLink, for a different page; every result carries the same ref
     * query parameter.
     */
    public static String getAtAppLink(){
        String language = Locale.getDefault().getLanguage();
        String url = "https://www.vendor.example/anytrans/android-manager.htm?ref=ataapp";

        if (language.equals("en"))
        {
            url = "https://www.vendor.example/anytrans/android-manager.htm?ref=ataapp";
        }
        else if (language.equals("ja"))
        {
            url = "https://www.vendor-jp.example/anytrans/android-manager.htm?ref=ataapp";
        }
        else if (language.equals("fr"))
        {
            url = "https://www.vendor.example/fr/anytrans/android-manager.htm?ref=ataapp";
        }
        else if (language.equals("de"))
        {
            url = "https://www.vendor.example/de/anytrans/android-manager.htm?ref=ataapp";
        }
        else if (language.equals("es"))
        {
            url = "https://www.vendor.example/es/anytrans/android-manager.htm?ref=ataapp";
        }
        else if (language.equals("ar"))
        {
            url = "https://www.vendor.example/ar/anytrans/android-manager.htm?ref=ataapp";
        }
        else if (language.equals("zh"))
        {
            url = "https://www.vendor.example/anytrans/android-manager.htm?ref=ataapp";
        }

        return url;
    }

    /**
     * The same mapping again for a third page, with the same ref parameter on every branch.
     */
    public static String getPrAppLink(){
        String language = Locale.getDefault().getLanguage();
        String url = "https://www.vendor.example/phonerescue/index.htm?ref=ataapp";

        if (language.equals("en"))
        {
            url = "https://www.vendor.example/phonerescue/index.htm?ref=ataapp";
        }
        else if (language.equals("ja"))
        {
            url = "https://www.vendor-jp.example/phonerescue/index.htm?ref=ataapp";
        }
        else if (language.equals("fr"))
        {
            url = "https://www.vendor.example/fr/phonerescue/index.htm?ref=ataapp";
        }
        else if (language.equals("de"))
        {
            url = "https://www.vendor.example/de/phonerescue/index.htm?ref=ataapp";
        }
        else if (language.equals("es"))
        {
            url = "https://www.vendor.example/es/phonerescue/index.htm?ref=ataapp";
        }
        else if (language.equals("ar"))
        {
            url = "https://www.vendor.example/ar/phonerescue/index.htm?ref=ataapp";
        }
        else if (language.equals("zh"))
        {
            url = "https://www.vendor.example/phonerescue/index.htm?ref=ataapp";
        }

        return url;
    }
}
