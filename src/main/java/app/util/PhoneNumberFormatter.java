package app.util;

public final class PhoneNumberFormatter {
    /**
     * Puts the dialling code before a local number, for example "+91" and "98765" give "+9198765".
     */
    public static String format(String code, String number) {
        return code + number;
    }
}
