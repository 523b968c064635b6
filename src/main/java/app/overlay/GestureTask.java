/*
 * Plays one gesture on the phone for a mirror session and reports a failure back on the session's
 * handler. When mode is VIDEO, or AUTO and the phone's top package is in ActionHost.autoPackages,
 * it writes a vertical swipe of touch events to the sink; otherwise it writes two header commands
 * carrying the rotation. The session generation is checked before the lookup, after it and before
 * every move, so a newer session stops the gesture early. A write that throws posts ErrorReporter
 * kind 2.
 */
package app.overlay;

import adb.DeviceShell;
import adb.WindowSession;
import app.collect.CollectionsKt;
import kotlin.Result.Failure;
import app.core.Pair2;
import app.core.Result;
import kotlin.Unit;
import app.function.Clock;
import app.picker.PickerUtils;

public final class GestureTask implements Clock {

    public final MirrorSession session;

    public final long sessionId;

    public final KeyState mode;

    public final DeviceShell frameSource;

    public final int rotation;

    public final Pair2<Integer, Integer> size;

    public final WindowSession sink;

    public GestureTask(MirrorSession session, long sessionId, KeyState mode, DeviceShell frameSource, int rotation, Pair2<Integer, Integer> size, WindowSession sink) {
        this.session = session;
        this.sessionId = sessionId;
        this.mode = mode;
        this.frameSource = frameSource;
        this.rotation = rotation;
        this.size = size;
        this.sink = sink;
    }

    @Override
    public final Object call() {
        MirrorSession session = this.session;
        long sessionId = this.sessionId;
        KeyState mode = this.mode;
        DeviceShell frameSource = this.frameSource;
        int rotation = this.rotation;
        Pair2<Integer, Integer> size = this.size;
        WindowSession sink = this.sink;

        // A stale session makes the whole task a no-op.
        if (session.generation == sessionId) {
            String packageName = null;
            if (mode == KeyState.AUTO) {
                Object topResult;
                try {
                    // The package lookup only runs in AUTO mode; a lookup that throws is turned
                    // into a failure value, and packageName stays null, which is then checked
                    // against autoPackages as null.
                    topResult = frameSource.getTopPackage();
                } catch (Throwable error) {
                    topResult = PickerUtils.wrapFailure(error);
                }

                if (!(topResult instanceof Failure)) {
                    packageName = (String) topResult;
                }
            }

            // Checked again because the package lookup may take time during which the session can
            // be replaced.
            if (session.generation == sessionId) {
                Object outcome;
                try {
                    int i = 1;
                    if (mode == KeyState.VIDEO || mode == KeyState.AUTO && CollectionsKt.contains(ActionHost.autoPackages, packageName)) {
                        // Vertical swipe through the screen's middle, played as eight moves 25 ms apart
                        int startY = rotation == 87 ? size.second * 3 / 4 : size.second / 4;
                        // endY mirrors startY about the middle: with height 1000 and rotation 87
                        // the swipe runs from 750 up to 250, with any other rotation from 250 down
                        // to 750.
                        int endY = size.second - startY;
                        int x = size.first / 2;
                        // The action values 0, 2 and 1 used here match Android's MotionEvent down,
                        // move and up codes; 30 is the pointer id and the full size is passed for
                        // scaling.
                        sink.writeInput(PickerUtils.encodeTouchEvent(0, 30L, x, startY, size.first, size.second));

                        // i runs from 1 to 8, so the last move lands on endY exactly: from 250 to
                        // 750, i = 4 gives 250 + 500 * 4 / 8 = 500.
                        while (i < 9) {
                            try {
                                Thread.sleep(25L);
                                if (session.generation == sessionId) {
                                    sink.writeInput(PickerUtils.encodeTouchEvent(2, 30L, x, startY + (endY - startY) * i / 8, size.first, size.second));
                                    ++i;
                                    continue;
                                }
                            } catch (Throwable error) {
                                try {
                                    sink.writeInput(PickerUtils.encodeTouchEvent(1, 30L, x, endY, size.first, size.second));
                                } catch (Throwable releaseError) {
                                    PickerUtils.wrapFailure(releaseError);
                                }

                                throw error;
                            }

                            // The session changed mid-swipe: lift the pointer and stop
                            try {
                                sink.writeInput(PickerUtils.encodeTouchEvent(1, 30L, x, endY, size.first, size.second));
                                return Unit.INSTANCE;
                            } catch (Throwable releaseError) {
                                PickerUtils.wrapFailure(releaseError);
                                return Unit.INSTANCE;
                            }
                        }

                        // Normal end of the swipe: the pointer is lifted at endY, and a failure
                        // here is swallowed, not reported.
                        try {
                            sink.writeInput(PickerUtils.encodeTouchEvent(1, 30L, x, endY, size.first, size.second));
                        } catch (Throwable releaseError) {
                            PickerUtils.wrapFailure(releaseError);
                        }
                    } else {
                        // Non-swipe path: header commands 0 and then 1, both with the rotation.
                        sink.writeInput(PickerUtils.encodeHeader(0, rotation));
                        sink.writeInput(PickerUtils.encodeHeader(1, rotation));
                    }

                    outcome = Unit.INSTANCE;
                } catch (Throwable error) {
                    outcome = PickerUtils.wrapFailure(error);
                }

                // Only an exception escaping the gesture reaches this report; the early returns on
                // a session change skip it.
                if (Result.exceptionOrNull(outcome) != null) {
                    session.handler.post(new ErrorReporter(session, sessionId, 2));
                }
            }

            return Unit.INSTANCE;
        } else {
            return Unit.INSTANCE;
        }
    }
}
