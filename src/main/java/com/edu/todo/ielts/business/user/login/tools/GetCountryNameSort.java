package com.edu.todo.ielts.business.user.login.tools;

import java.util.Locale;

/**
 * Gives the index letter of a sort key: its first letter upper-cased, "#" when it starts with
 * something else, null when there is no key.
 */
public class GetCountryNameSort {

    public String getSortLetterBySortKey(String sortKey) {
        if (sortKey == null || sortKey.trim().isEmpty()) {
            return null;
        }
        String letter = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        return letter.matches("[A-Z]") ? letter : "#";
    }
}
