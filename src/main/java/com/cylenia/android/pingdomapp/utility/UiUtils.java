package com.cylenia.android.pingdomapp.utility;

import com.cylenia.android.pingdomapp.model.Check;

import java.util.Locale;

public class UiUtils {

    // Check type as shown to the user: "httpcustom" -> "HTTP Custom", others upper-cased ("http" -> "HTTP").
    public static String formatCheckTypeName(Check check) {
        String type = check.getType();
        if (type == null) {
            return "";
        }
        if (type.equals("httpcustom")) {
            return "HTTP Custom";
        }
        return type.toUpperCase(Locale.ROOT);
    }
}
