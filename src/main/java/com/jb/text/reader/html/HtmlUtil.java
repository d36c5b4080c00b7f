package com.jb.text.reader.html;

import android.text.Html;

/**
 * Turns a fragment of HTML (tags, entities) into the plain text shown in a view.
 */
public class HtmlUtil {

    public static String formatText(String text) {
        if (text == null) return "";
        return Html.fromHtml(text).toString();
    }
}
