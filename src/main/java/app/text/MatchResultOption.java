package app.text;

import java.util.regex.Matcher;

/** kotlin.text MatcherMatchResult: the current match of a Matcher over its input. */
public class MatchResultOption {

    public final Matcher matcher;

    public final CharSequence input;

    public MatchResultOption(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    public MatchGroups getGroupValues() {
        return new MatchGroups(matcher);
    }

    public MatchGroups groups() {
        return getGroupValues();
    }
}
