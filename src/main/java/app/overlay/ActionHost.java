package app.overlay;

import java.util.Arrays;
import java.util.List;

/** Short-video apps: there the steering wheel's previous/next swipes (KeyState.AUTO). */
public final class ActionHost {
    public static final List autoPackages = Arrays.asList("com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite",
            "com.ss.android.ugc.live", "com.smile.gifmaker", "com.kuaishou.nebula", "com.tencent.weishi");
}
