package app.text;

import kotlin.text.Regex;

/** Tells whether text is a decimal number that Float.parseFloat reads, such as "-1.5e3" or ".5". */
public final class NumberValidator {
    public static final NumberValidator instance = new NumberValidator();
    public static final Regex pattern = new Regex("[+-]?(NaN|Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?[fFdD]?)");

    public boolean isNumber(String text) {
        return pattern.matches(text);
    }
}
