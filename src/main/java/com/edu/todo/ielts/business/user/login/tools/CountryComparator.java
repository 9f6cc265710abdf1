/*
 * Sorts country rows for an indexed list. Rows whose sort letter is "#" go after all lettered
 * rows. Rows are then ordered by sort letter, and ties are broken by pinyin. Both fields are
 * compared with String.compareTo, so comparison is case-sensitive.
 */
package com.edu.todo.ielts.business.user.login.tools;

import java.util.Comparator;

/**
 * Orders countries by index letter ("#" last), then by pinyin.
 */
public class CountryComparator implements Comparator<CountrySortModel> {

    @Override
    public int compare(CountrySortModel o1, CountrySortModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        // Exactly one side is "#": that side goes after the other.
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        // Example: ("B","baxi") sorts before ("B","bolan"), and both sort before any "#" row.
        int byLetter = o1.getSortLetters().compareTo(o2.getSortLetters());
        return byLetter != 0 ? byLetter : o1.getPinyin().compareTo(o2.getPinyin());
    }
}
