/*
 * Checks e-mail input by matching the whole string against one pattern.
 */
package com.zenvetro.sdk.utils;

import java.util.regex.Pattern;

/**
 * Input checks for the login screens.
 */
public class Validator {
    private static final String REGEX_EMAIL = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$";

    public static boolean isEmail(String email) {
        return Pattern.matches(REGEX_EMAIL, email);
    }
}
