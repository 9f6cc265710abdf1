/*
 * Carries one country entry for the picker list. Name, dialling number and pinyin are fixed at
 * construction. The sort letter is set afterwards and read by CountryComparator.
 */
package com.edu.todo.ielts.business.user.login.tools;

/**
 * One row of the country picker: name, dialling number ("+86"), the name's pinyin and its letter.
 */
public class CountrySortModel {
    /**
     * Final fields, so the displayed name, number and pinyin cannot change once the row is built.
     */
    private final String countryName;
    private final String countryNumber;
    private final String pinyin;
    /**
     * Null until setSortLetters is called; CountryComparator dereferences it, so it must be set
     * before sorting.
     */
    private String sortLetters;

    public CountrySortModel(String countryName, String countryNumber, String pinyin) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
        this.pinyin = pinyin;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryNumber() {
        return countryNumber;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
