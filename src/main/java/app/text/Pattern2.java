package app.text;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** kotlin.text.Regex: find and matchAt give a {@link MatchResultOption}, or null without a match. */
public final class Pattern2 {

    public final Pattern nativePattern;

    public Pattern2(String pattern) {
        nativePattern = Pattern.compile(pattern);
    }

    public MatchResultOption find(String input, int startIndex) {
        Matcher matcher = nativePattern.matcher(input);
        return matcher.find(startIndex) ? new MatchResultOption(matcher, input) : null;
    }

    /** A match that starts exactly at index. */
    public MatchResultOption matchAt(String input, int index) {
        Matcher matcher = nativePattern.matcher(input).useAnchoringBounds(false).useTransparentBounds(true).region(index, input.length());
        return matcher.lookingAt() ? new MatchResultOption(matcher, input) : null;
    }
}
