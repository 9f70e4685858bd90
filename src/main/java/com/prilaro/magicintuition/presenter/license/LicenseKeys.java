/*
 * Forwards licence checks and key lookups to a Callbacks implementation and builds date-dependent
 * key strings. attachListener must run first, because it sets the static callbacks to a new
 * StoreBilling wrapping the given Listener. Any forwarding method called before that throws
 * NullPointerException. Each buildRotatingKey method reads the current year, month and week of
 * year, maps them to characters of its own alphabet and places them with fixed literals into one
 * of three templates chosen by ruId, then appends a two-letter suffix. A key built this way stays
 * the same only while the year, month and week stay the same.
 */
package com.prilaro.magicintuition.presenter.license;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.prilaro.magicintuition.common.base.SharedBuffers;

import java.util.Calendar;

//Делегирование проверок лицензии и генерация ключей, зависящих от даты
public final class LicenseKeys implements SharedBuffers {

    /**
     * Set only by attachListener. Each call replaces the previous instance, so the latest Listener
     * is the one wrapped.
     */
    private static Callbacks callbacks;

    //Элементы для генерирования ключей со сдвигом
    private static final char[] tokenAlphabetA = "KEY_ALPHABET_A_PLACEHOLDER_000000000".toCharArray();

    /**
     * Each alphabet is indexed directly by the zero-based month, so it needs at least twelve
     * entries. Week and year are taken modulo its length.
     */
    private static final char[] tokenAlphabetB = "KEY_ALPHABET_B_PLACEHOLDER_000000000".toCharArray();

    private static final char[] tokenAlphabetC = "KEY_ALPHABET_C_PLACEHOLDER_000000000".toCharArray();

    /**
     * Operations delegated to StoreBilling: key names by index, key values by part, and three
     * run-after-check variants. These take an Activity and a request code, an Activity and a
     * locale code, or an array of request codes, each with a Runnable afterSuccess.
     */
    interface Callbacks {
        String getKeyName(int index);

        String getKeyValue(String keyPart);

        void runAfterCheck(Activity context, int requestCode, Runnable afterSuccess);

        void runAfterCheckFor(Activity context, String localeCode, Runnable afterSuccess);

        void runAfterCheckAll(int[] requestCodes, Runnable afterSuccess);
    }

    public static String getKeyName(int index) {
        return callbacks.getKeyName(index);
    }

    /**
     * Builds a relative path, not a full URL, and inserts key as given. Discount 30 and key "k"
     * give "discounts/one_year?value=30&key=k".
     */
    public static String buildDiscountUrl(int discount, String key) {
        return "discounts/one_year?value=" + discount + "&key=" + key;
    }

    public static String getKeyValue(String keyPart) {
        return callbacks.getKeyValue(keyPart);
    }

    public static void runAfterCheck(Activity context, int requestCode, Runnable afterSuccess) {
        callbacks.runAfterCheck(context, requestCode, afterSuccess);
    }

    public static void runAfterCheckFor(Activity context, String localeCode, Runnable afterSuccess) {
        callbacks.runAfterCheckFor(context, localeCode, afterSuccess);
    }

    public static void runAfterCheckAll(int[] requestCodes, Runnable afterSuccess) {
        callbacks.runAfterCheckAll(requestCodes, afterSuccess);
    }

    /**
     * Call this before any forwarding method. A second call discards the earlier StoreBilling.
     */
    public static void attachListener(Context appContext, Listener listener) {
        callbacks = new StoreBilling(listener);
    }

    /**
     * Builds a key from alphabet A. Year, month and week of year come from the device clock in the
     * default time zone and locale, and the month is the zero-based Calendar value, 0 to 11. Both
     * branches of the week test give the same index, because the direct case equals week modulo
     * length for smaller weeks. With a 30-entry alphabet, week 12 uses index 12 and week 40 uses
     * index 10.
     */
    public static String buildRotatingKeyA(int ruId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int currWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        char currMonthKey;
        char currYearKey;
        char currWeekKey;
        if (currWeekOfYear < tokenAlphabetA.length) {
            currWeekKey = tokenAlphabetA[currWeekOfYear];
        } else {
            currWeekKey = tokenAlphabetA[currWeekOfYear % tokenAlphabetA.length];
        }
        currMonthKey = tokenAlphabetA[currMonth];
        currYearKey = tokenAlphabetA[currYear % tokenAlphabetA.length];

        StringBuilder b = new StringBuilder();
        // The templates for ruId 10, 30 and 60 have 18, 21 and 26 characters before the suffix, so
        // keys are 20, 23 and 28 long. The ruId 10 template uses the year and week characters
        // three times each and the month once.
        switch (ruId) {
            case 10:
                b.append('d');
                b.append('_');
                b.append('K');
                b.append('_');
                b.append(currYearKey);
                b.append('E');
                b.append('_');
                b.append(currWeekKey);
                b.append(currYearKey);
                b.append(currWeekKey);
                b.append('L');
                b.append('v');
                b.append(currMonthKey);
                b.append('_');
                b.append(currWeekKey);
                b.append('O');
                b.append(currYearKey);
                b.append('_');
                break;

            case 30:
                b.append('i');
                b.append('_');
                b.append(currMonthKey);
                b.append(currYearKey);
                b.append(currWeekKey);
                b.append('-');
                b.append('O');
                b.append(currMonthKey);
                b.append(currMonthKey);
                b.append('-');
                b.append('_');
                b.append(currYearKey);
                b.append('h');
                b.append('L');
                b.append('-');
                b.append(currMonthKey);
                b.append('-');
                b.append('K');
                b.append('-');
                b.append('E');
                b.append('-');
                break;

            case 60:
                b.append('e');
                b.append('_');
                b.append('_');
                b.append(currWeekKey);
                b.append(currYearKey);
                b.append('O');
                b.append('-');
                b.append(currWeekKey);
                b.append('v');
                b.append('-');
                b.append('K');
                b.append('-');
                b.append('-');
                b.append(currMonthKey);
                b.append(currWeekKey);
                b.append('E');
                b.append(currYearKey);
                b.append('-');
                b.append('-');
                b.append('v');
                b.append(currMonthKey);
                b.append('-');
                b.append('L');
                b.append('_');
                b.append(currYearKey);
                b.append('_');
                break;

            default:
                // Any other ruId gives the current time in milliseconds. The result then changes
                // with each millisecond and is not tied to the week.
                b.append(System.currentTimeMillis());
                break;
        }
        // The "mi" suffix is appended after every branch, including the timestamp one.
        b.append('m');
        b.append('i');
        return b.toString();
    }

    /**
     * Same scheme as buildRotatingKeyA, with alphabet B, its own templates and the suffix "pb".
     * Because the suffixes differ, a key from this builder never equals one from the A or C
     * builder.
     */
    public static String buildRotatingKeyB(int ruId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int currWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        char currMonthKey;
        char currYearKey;
        char currWeekKey;
        if (currWeekOfYear < tokenAlphabetB.length) {
            currWeekKey = tokenAlphabetB[currWeekOfYear];
        } else {
            currWeekKey = tokenAlphabetB[currWeekOfYear % tokenAlphabetB.length];
        }
        currMonthKey = tokenAlphabetB[currMonth];
        currYearKey = tokenAlphabetB[currYear % tokenAlphabetB.length];

        StringBuilder b = new StringBuilder();
        // The templates for ruId 10, 30 and 60 have 20, 21 and 24 characters, giving keys of 22,
        // 23 and 26 characters.
        switch (ruId) {
            case 10:
                b.append('q');
                b.append('E');
                b.append('-');
                b.append(currYearKey);
                b.append('-');
                b.append('K');
                b.append('_');
                b.append('-');
                b.append(currWeekKey);
                b.append('-');
                b.append('h');
                b.append(currYearKey);
                b.append('-');
                b.append('v');
                b.append('O');
                b.append(currMonthKey);
                b.append('-');
                b.append(currWeekKey);
                b.append('L');
                b.append('-');
                break;

            case 30:
                b.append('y');
                b.append('-');
                b.append('-');
                b.append('_');
                b.append(currMonthKey);
                b.append('-');
                b.append(currMonthKey);
                b.append('h');
                b.append('L');
                b.append('-');
                b.append('_');
                b.append(currYearKey);
                b.append('-');
                b.append('O');
                b.append('-');
                b.append('K');
                b.append('E');
                b.append('_');
                b.append(currYearKey);
                b.append('_');
                b.append('_');
                break;

            case 60:
                b.append('j');
                b.append('-');
                b.append('L');
                b.append(currWeekKey);
                b.append('_');
                b.append('-');
                b.append(currWeekKey);
                b.append('E');
                b.append('v');
                b.append('-');
                b.append(currYearKey);
                b.append('O');
                b.append('-');
                b.append('v');
                b.append('v');
                b.append(currMonthKey);
                b.append('-');
                b.append('K');
                b.append('-');
                b.append(currMonthKey);
                b.append('_');
                b.append(currYearKey);
                b.append('-');
                b.append('_');
                break;

            default:
                b.append(System.currentTimeMillis());
                break;
        }
        b.append('p');
        b.append('b');
        return b.toString();
    }

    /**
     * Same scheme with alphabet C and the suffix "tp". Unlike A and B, these templates also insert
     * alphabet entries at fixed indices 8, 2, 3, 5 and 6, which do not change with the date.
     */
    public static String buildRotatingKeyC(int ruId) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currYear = calendar.get(Calendar.YEAR);
        int currMonth = calendar.get(Calendar.MONTH);
        int currWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);

        char currMonthKey;
        char currYearKey;
        char currWeekKey;
        if (currWeekOfYear < tokenAlphabetC.length) {
            currWeekKey = tokenAlphabetC[currWeekOfYear];
        } else {
            currWeekKey = tokenAlphabetC[currWeekOfYear % tokenAlphabetC.length];
        }
        currMonthKey = tokenAlphabetC[currMonth];
        currYearKey = tokenAlphabetC[currYear % tokenAlphabetC.length];

        StringBuilder b = new StringBuilder();
        // The templates for ruId 10, 30 and 60 have 26, 27 and 29 characters, so keys are 28, 29
        // and 31 characters long.
        switch (ruId) {
            case 10:
                b.append('s');
                b.append('-');
                b.append(currYearKey);
                b.append('E');
                b.append('-');
                b.append(currMonthKey);
                b.append('-');
                b.append(currMonthKey);
                b.append(tokenAlphabetC[8]);
                b.append(currMonthKey);
                b.append('-');
                b.append('L');
                b.append('h');
                b.append('-');
                b.append(currWeekKey);
                b.append('_');
                b.append('K');
                b.append('_');
                b.append(currYearKey);
                b.append('_');
                b.append('-');
                b.append(currYearKey);
                b.append('-');
                b.append('v');
                b.append('O');
                b.append('_');
                break;

            case 30:
                b.append('f');
                b.append('L');
                b.append('_');
                b.append('O');
                b.append(tokenAlphabetC[2]);
                b.append('-');
                b.append('-');
                b.append(currYearKey);
                b.append(currYearKey);
                b.append('_');
                b.append('_');
                b.append(tokenAlphabetC[3]);
                b.append('h');
                b.append(currWeekKey);
                b.append('-');
                b.append('-');
                b.append('E');
                b.append(currMonthKey);
                b.append('h');
                b.append('-');
                b.append('-');
                b.append(currMonthKey);
                b.append('v');
                b.append('_');
                b.append('K');
                b.append('_');
                b.append('_');
                break;

            case 60:
                b.append('x');
                b.append('_');
                b.append('K');
                b.append('_');
                b.append(currYearKey);
                b.append('v');
                b.append('_');
                b.append(currMonthKey);
                b.append(currWeekKey);
                b.append('-');
                b.append(currMonthKey);
                b.append('-');
                b.append(currWeekKey);
                b.append('-');
                b.append('O');
                b.append('-');
                b.append('h');
                b.append(tokenAlphabetC[5]);
                b.append('_');
                b.append('L');
                b.append(tokenAlphabetC[6]);
                b.append('-');
                b.append('_');
                b.append(currYearKey);
                b.append('-');
                b.append('v');
                b.append('E');
                b.append(currYearKey);
                b.append('-');
                break;

            default:
                b.append(System.currentTimeMillis());
                break;
        }
        b.append('t');
        b.append('p');
        return b.toString();
    }

    /**
     * A mutable flag and counter with no methods. It starts disabled with zero attempts.
     */
    static final class StateHolder {
        boolean enabled = false;
        int attempts = 0;
    }

    //Интерфейс обратного вызова с результатом
    public interface Listener {
        /**
         * Three result callbacks with increasing detail: a boolean alone, a boolean with a result
         * code, and a boolean with a code and a Bundle. attachListener hands the Listener to
         * StoreBilling.
         */
        void onResult(boolean countResult);

        void onResultCode(boolean countResult, int resultCode);

        void onResultWithData(boolean countResult, int resultCode, Bundle data);
    }
}
