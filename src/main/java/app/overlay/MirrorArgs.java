/*
 * Holds a shared default argument list: display_id=0 and keep_active=true.
 */
package app.overlay;

import java.util.List;

public abstract class MirrorArgs {
    public static final List defaultArgs = C2.n_2.K(new String[]{"display_id=0", "keep_active=true"});
}
