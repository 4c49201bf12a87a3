/*
 * Turns raw HTML into a standalone page that shows it as escaped, syntax-highlighted source.
 * prettifyHtml puts the output of escapeHtml in a pre block, loads the prettify stylesheet and
 * script from the app's assets, and calls prettyPrint.
 */
package com.cylenia.android.pingdomapp.utility;

public final class HtmlUtil {
    private static String prettifyCss = "<link href=\"file:///android_asset/google-code-prettify/prettify.css\" type=\"text/css\" rel=\"stylesheet\" /> ";
    private static String prettifyJavaScript = "<script type=\"text/javascript\" src=\"file:///android_asset/google-code-prettify/prettify.js\"></script> ";

    private HtmlUtil() {
        // Private constructor to prevent instantiation.
    }

    public static String prettifyHtml(String html) {
        String prettyHtml = "";

        // Null or empty input returns an empty string, not an empty page.
        if (html != null && html.length() > 0) {
            prettyHtml += "<html><head>";
            prettyHtml += prettifyCss;
            prettyHtml += prettifyJavaScript;
            prettyHtml += "</head><body>";
            prettyHtml += "<pre class=\"prettyprint lang-html\">";
            prettyHtml += escapeHtml(html);
            prettyHtml += "</pre><script>prettyPrint();</script>";
            prettyHtml += "</body></html>";
        }

        return prettyHtml;
    }

    public static String escapeHtml(String html) {
        String escapedHtml = "";

        // Null or empty input likewise returns an empty string.
        if (html != null && html.length() > 0) {
            // The ampersand is replaced first so that the entities added by later replacements are
            // not escaped twice; for example, "<a>" becomes "&lt;a&gt;".
            escapedHtml = html.replace("&", "&amp;")
                    .replace("\"", "&quot;")
                    .replace("'", "&#x27;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("/", "&#x2F;");
        }

        return escapedHtml;
    }
}
