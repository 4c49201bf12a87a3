package com.cylenia.android.pingdomapp.model;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Traceroute {

    // region Inner classes

    public static class Hop {

        /**
         * Used when the line has no leading hop number.
         */
        public static final int NUMBER_UNDEFINED = -1;

        // region Regex patterns

        private static final String REGEX_HOP_NUMBER = "(?:\\d+\\s+)?";
        /**
         * The two-character minimum keeps a lone "*" from being read as a hostname. Lines of only
         * asterisks therefore keep an empty hostname and ip.
         */
        private static final String REGEX_HOSTNAME = "\\S{2,}";
        private static final String REGEX_IP = "\\(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\)";

        private static final String REGEX_RTT =
                "(?:" // Start RTT | "*"
                        + "(?:\\d+\\.?\\d+\\sms(?:(?:\\s!(?:[HNPSFX]|\\d+))|(?:\\s\\(ttl=\\d+!\\)))?)"
                        + "|"
                        + "\\*"
                        + ")";

        private static final String REGEX_ALL_RTTS = "(?:(?:" + REGEX_RTT + "\\s+)*" + REGEX_RTT + ")";

        private static final String REGEX_REACHABLE_SYSTEM =
                "(?:" // Start "Reachable system"
                        + REGEX_HOSTNAME + "\\s+" + REGEX_IP + "\\s+" + REGEX_ALL_RTTS
                        + ")"; // End "Reachable system"

        private static final String REGEX_UNREACHABLE_SYSTEM =
                "(?:" // Start "Unreachable system"
                        + "(?:\\*\\s+)*\\*"
                        + ")"; // End "Unreachable system"

        private static final String REGEX_SYSTEM_SELECTOR =
                "(?:" // Start "Unreachable system" OR "Reachable system"
                        + REGEX_UNREACHABLE_SYSTEM + "|" + REGEX_REACHABLE_SYSTEM
                        + ")"; // End "Unreachable system" OR "Reachable system"

        private static final String REGEX_VALID_HOP_LINE =
                "\\A" // Start the line
                        + "\\s*" // Possible leading whitespace
                        + REGEX_HOP_NUMBER
                        + REGEX_SYSTEM_SELECTOR
                        + "\\s*" // Possible trailing whitespace
                        + "\\z"; // End the line

        // endregion

        private String logLine;
        private int number;
        private String hostname;
        private String ip;
        private List<String> rtts;

        private Hop() {

        }

        // region Factory method

        public static Hop fromLogLine(String logLine) {
            Hop result = null;

            // Returns null for null, empty or non-matching lines. fromLog relies on this to skip
            // headers and noise.
            if (logLine != null && logLine.length() != 0 && isValidLogLine(logLine)) {

                int number = NUMBER_UNDEFINED;
                String hostname = "";
                String ip = "";
                List<String> rtts = new ArrayList<String>();

                // Fields are taken in line order. Each pattern is anchored at \A on the text left
                // over from the step before, so changing the order breaks extraction.
                String s = logLine.trim();

                Pattern pattern = null;
                Matcher matcher = null;

                // Extract number
                pattern = Pattern.compile("\\A\\d+\\s+"); // Find hop number at the "start of line"
                matcher = pattern.matcher(s);
                if (matcher.find()) {
                    // The hop number has no digit limit. One beyond int range throws
                    // NumberFormatException.
                    number = Integer.valueOf(s.substring(matcher.start(), matcher.end()).trim());
                    s = s.substring(matcher.end()).trim();
                    // The matcher still holds the old text, so it must be rebound to the shortened
                    // string.
                    matcher.reset(s);
                }

                // Extract hostname
                pattern = Pattern.compile("\\A" + REGEX_HOSTNAME); // Find hostname at the "start of line"
                matcher.usePattern(pattern);
                if (matcher.find()) {
                    hostname = s.substring(matcher.start(), matcher.end()).trim();
                    s = s.substring(matcher.end()).trim();
                    matcher.reset(s);
                }

                // Extract IP
                pattern = Pattern.compile("\\A" + REGEX_IP); // Find IP at the "start of line"
                matcher.usePattern(pattern);
                if (matcher.find()) {
                    String ipWithBrackets = s.substring(matcher.start(), matcher.end()).trim();
                    ip = ipWithBrackets.substring(1, ipWithBrackets.length() - 1);
                    s = s.substring(matcher.end()).trim();
                    matcher.reset(s);
                }

                // Extract all RTTs
                pattern = Pattern.compile("\\A" + REGEX_RTT); // Find RTT at the "start of line"
                matcher.usePattern(pattern);
                // Each RTT is stored with any flag it has, such as "1.25 ms !H" or "*". The length
                // check ends the loop once all text is used up.
                while (s.length() > 0 && matcher.find()) {
                    String rtt = s.substring(matcher.start(), matcher.end()).trim();
                    rtts.add(rtt);
                    s = s.substring(matcher.end()).trim();
                    matcher.reset(s);
                }

                // Create the Hop object
                result = new Hop();
                result.logLine = logLine;
                result.number = number;
                result.hostname = hostname;
                result.ip = ip;
                result.rtts = rtts;
            }

            return result;
        }

        // endregion

        // region Static methods
        public static boolean isValidLogLine(String logLine) {
            boolean valid = false;

            if (logLine != null && logLine.length() != 0) {
                Pattern pattern = Pattern.compile(REGEX_VALID_HOP_LINE);
                Matcher matcher = pattern.matcher(logLine);
                valid = matcher.matches();
            }

            return valid;
        }
        // endregion

        // region Getters
        public String getLogLine() {
            return logLine;
        }

        public int getNumber() {
            return number;
        }

        public String getHostname() {
            return hostname;
        }

        public String getIp() {
            return ip;
        }

        public List<String> getRtts() {
            return rtts;
        }

        // endregion

        @Override
        public String toString() {
            String result = Traceroute.class.getSimpleName();

            result += " logLine:" + logLine;
            result += " number:" + number;
            result += " hostname:" + hostname;
            result += " ip:" + ip;
            result += " rtts:\n";
            for (String e : rtts) {
                result += e + "\n";
            }

            return result;
        }
    }

    // endregion

    // region Instance variables

    private String rawString;
    List<Hop> hops;

    // endregion

    private Traceroute() {
    }

    // region Static factory method
    public static Traceroute fromLog(String log) {
        Traceroute result = null;

        if (log != null && log.length() != 0) {

            List<Hop> hops = new ArrayList<Hop>();
            // Splits on "\r\n", "\n" or a lone "\r".
            String[] logLines = log.split("\\r?\\n|\\r"); // Split by line break (java.util.regex.Pattern)

            // Construct and add Hop objects to the hops List
            for (String e : logLines) {
                Hop hop = Hop.fromLogLine(e);
                if (hop != null) {
                    hops.add(hop);
                }
            }

            // If we successfully extracted one (or more) hops from the log
            // Construct a Traceroute object
            if (hops.size() > 0) {
                result = new Traceroute();
                result.rawString = log;
                result.hops = hops;
            }
        }

        return result;
    }
    // endregion

    // region Getters
    public String getRawString() {
        return rawString;
    }

    public List<Hop> getHops() {
        return hops;
    }
    // endregion
}
