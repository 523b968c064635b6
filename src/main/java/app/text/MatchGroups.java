package app.text;

import java.util.AbstractList;
import java.util.regex.Matcher;

/** kotlin.text MatchResult.groupValues: group 0 is the whole match, a group that matched nothing is "". */
public final class MatchGroups extends AbstractList<String> {

    private final Matcher matcher;

    public MatchGroups(Matcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public String get(int index) {
        String group = matcher.group(index);
        return group != null ? group : "";
    }

    @Override
    public int size() {
        return matcher.groupCount() + 1;
    }
}
