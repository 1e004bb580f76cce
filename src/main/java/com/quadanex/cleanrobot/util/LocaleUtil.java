/*
 * Maps the default locale's language to a supported language code or to a numeric index.
 */
package com.quadanex.cleanrobot.util;

import java.util.Locale;

public class LocaleUtil {
    public static String getLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        // Supported codes pass through unchanged, "ca" and "gl" map to "es", and any other
        // language maps to "en".
        switch (language) {
            case "cs":
            case "de":
            case "en":
            case "es":
            case "fr":
            case "it":
            case "nl":
            case "pl":
            case "pt":
                return language;
            case "ca":
            case "gl":
                return "es";
            default:
                return "en";
        }
    }

    public static int getLanguageIndex() {
        String language = Locale.getDefault().getLanguage();
        switch (language) {
            case "en":
                return 2;
            case "es":
                return 3;
            case "de":
                return 4;
            case "fr":
                return 5;
            case "pt":
                return 6;
            case "it":
                return 7;
            // Unlisted languages share the index 2 used for "en", including "nl" and others that
            // getLanguageCode accepts.
            default:
                return 2;
        }
    }
}
