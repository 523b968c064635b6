/*
 * Passes a regex Matcher and its input straight to MatchResultOption's constructor.
 */
package X2;

import app.text.MatchResultOption;
import java.util.regex.Matcher;

/** kotlin.text MatcherMatchResult (obfuscated). */
public class f_2 extends MatchResultOption {

    public f_2(Matcher matcher, CharSequence input) {
        super(matcher, input);
    }
}
