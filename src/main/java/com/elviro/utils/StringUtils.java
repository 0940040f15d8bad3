package com.elviro.utils;

import android.os.Build;
import android.text.Html;

import com.elviro.model.Positions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    private static final Pattern IMAGE_PATTERN = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern URL_PATTERN = Pattern.compile("https?://[^\\s\\[\\]]+");

    /**
     * A webinar's Duration in seconds, or 0 when the tag is missing or holds no whole number (for
     * example "12:30"). The player tracks no watching for 0.
     */
    public static int getDurationSeconds(String duration) {
        try {
            return Integer.parseInt(duration);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The src of the first img tag in the HTML, or null when there is none.
     */
    public static String getImage(String html) {
        if (html == null) {
            return null;
        }
        Matcher matcher = IMAGE_PATTERN.matcher(html);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * The first http(s) URL in the text; without one, the label between [ and ]; else "".
     */
    public static String checkIfStringHasURL(String text) {
        if (text == null) {
            return "";
        }
        Matcher matcher = URL_PATTERN.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        Positions positions = getStartAndEndPositions(text);
        return positions.end > positions.start ? text.substring(positions.start + 1, positions.end) : "";
    }

    /**
     * The indexes of the first [ and the ] after it; 0 and 0 when the text has no such pair.
     */
    public static Positions getStartAndEndPositions(String text) {
        int start = text == null ? -1 : text.indexOf('[');
        int end = start < 0 ? -1 : text.indexOf(']', start);
        if (end < 0) {
            return new Positions(0, 0);
        }
        return new Positions(start, end);
    }

    /**
     * The plain text of the HTML, or "" for null.
     */
    public static String getItemDescription(String html) {
        if (html == null) {
            return "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
        }
        return Html.fromHtml(html).toString().trim();
    }
}
