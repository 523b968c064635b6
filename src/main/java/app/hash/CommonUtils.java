/*
 * Static helpers used across the app. They cover one step of a hash combine, sums that add a proto
 * size helper's result to sizes already computed, small Pair2 and string builders, a closer for
 * several resource kinds, and a name for a size mode code. The last block repeats helpers under
 * other names, and each forwards unchanged, so both names give identical results.
 */
package app.hash;

import app.core.Pair2;

import app.ui.LimitSpec;
import app.ui.ActionListener2;
import app.ui.OptionListener;
import app.ui.RestartListener;
import app.ui.CountValue;
import app.ui.ValueSource;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import androidx.datastore.preferences.protobuf.j_2;

import app.color.ResourceColorProvider;
import app.picker.PickerUtils;
import app.model.Label;
import app.util.Intrinsics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class CommonUtils {
    /**
     * One combine step: add the value's hash to the running hash, then multiply by the factor. For
     * value 3, hash 10 and factor 31 the result is (3 + 10) * 31 = 403. Overflow wraps silently,
     * as with any int multiply.
     */
    public static int mixIntHash(int value, int hash, int factor) {
        return (Integer.hashCode(value) + hash) * factor;
    }

    public static int sumComputedSizes4(int first, int second, int third, int fourth) {
        // Only first goes through j_2.z, and the other three are added as they are.
        return j_2.z(first) + second + third + fourth;
    }

    public static int mixBooleanHash(int hash, int factor, boolean flag) {
        // Boolean.hashCode gives 1231 for true and 1237 for false. With hash 0 and factor 31, true
        // gives 38161.
        return (Boolean.hashCode(flag) + hash) * factor;
    }

    public static int mixLongHash(long value, int hash, int factor) {
        // Long.hashCode folds the high and low 32 bits with XOR, so 5L hashes to 5.
        return (Long.hashCode(value) + hash) * factor;
    }

    public static int mixFieldHash(ResourceColorProvider field, int hash, int factor) {
        // Only the provider's resId feeds the hash.
        return (Integer.hashCode(field.resId) + hash) * factor;
    }

    public static int mixStringHash(String value, int hash, int factor) {
        // A null value throws NullPointerException.
        return (value.hashCode() + hash) * factor;
    }

    public static int requireJsonStringLength(JSONObject obj, String key, String current) {
        // Reads the key with optString, checks the result through Intrinsics together with
        // current, and returns its length.
        String requiredValue = obj.optString(key);
        Intrinsics.checkExpressionNotNull(current, requiredValue);
        return requiredValue.length();
    }

    public static Pair2 createLimitedPair(int first, int second, Integer total) {
        return new Pair2(new LimitSpec(first, second), total);
    }

    public static Pair2 createCountedPair(int second, OptionListener previous) {
        return new Pair2(previous, new CountValue(second));
    }

    public static Pair2 createIndexedPair(int second, ActionListener2 previous) {
        return new Pair2(previous, new RestartListener(second));
    }

    public static Pair2 createCountedPairFromR(int second, ValueSource previous) {
        return new Pair2(previous, new CountValue(second));
    }

    public static String appendInt(int index, String value) {
        // The index follows the value, so appendInt(7, "row") gives "row7".
        return new StringBuilder(value).append(index).toString();
    }

    public static String buildIndexedString(String prefix, int first, int second, String suffix) {
        // The suffix sits between the two numbers, so ("a", 1, 2, "b") gives "a1b2".
        return new StringBuilder(prefix).append(first).append(suffix).append(second).toString();
    }

    public static String concatStrings(String first, String second) {
        return first + second;
    }

    public static String appendValueToBuilder(Label value, StringBuilder builder) {
        // Mutates the caller's builder and returns the whole accumulated text, not just the
        // appended value.
        builder.append(value.value);
        return builder.toString();
    }

    public static StringBuilder newStringBuilderOf5(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static void closeResource(AutoCloseable autoCloseable) throws Exception {
        // The parameter type is AutoCloseable, so any non-null argument closes here. A null fails
        // every instanceof test and ends in IllegalArgumentException.
        if (autoCloseable instanceof AutoCloseable) {
            autoCloseable.close();
        } else if (autoCloseable instanceof ExecutorService) {
            final ExecutorService executorService = (ExecutorService) autoCloseable;
            // The common pool is never shut down.
            if (executorService != ForkJoinPool.commonPool()) {
                boolean isTerminated = executorService.isTerminated();
                if (!isTerminated) {
                    executorService.shutdown();
                    final boolean[] interrupted = {false};
                    // Waits in 24-hour steps until the executor terminates. The first interrupt
                    // turns the shutdown into shutdownNow, and the wait then continues.
                    while (!isTerminated) {
                        try {
                            isTerminated = executorService.awaitTermination(24L, TimeUnit.HOURS);
                        } catch (InterruptedException ignored) {
                            if (!interrupted[0]) {
                                executorService.shutdownNow();
                                interrupted[0] = true;
                            }
                        }
                    }
                    // The interrupt was swallowed while waiting, so the thread's interrupt flag is
                    // set again for the caller.
                    if (interrupted[0]) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        } else if (autoCloseable instanceof TypedArray) {
            ((TypedArray) autoCloseable).recycle();
        } else if (autoCloseable instanceof MediaMetadataRetriever) {
            ((MediaMetadataRetriever) autoCloseable).release();
        } else {
            if (!(autoCloseable instanceof MediaDrm)) {
                throw new IllegalArgumentException();
            }
            ((MediaDrm) autoCloseable).release();
        }
    }

    public static void appendAllStrings(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
    }

    public static void logErrorWithMessage(Throwable error, StringBuilder sb, String tag) {
        // A null message is appended as the text "null" before the builder's contents are logged
        // under the tag.
        sb.append(error.getMessage());
        PickerUtils.logDebug(tag, sb.toString());
    }

    public static int sumComputedSizes3(int first, int second, int third) {
        // Only first goes through j_2.y, and the other two are added unchanged.
        return j_2.y(first) + second + third;
    }

    public static int sumProtoSizes4(int first, int second, int third, int fourth) {
        // Uses the glance protobuf j_2, not the preferences one used by the two sumComputedSizes
        // helpers.
        return androidx.glance.appwidget.protobuf.j_2.t0(first) + second + third + fourth;
    }

    public static int sumProtoSizes3(int first, int second, int third) {
        return androidx.glance.appwidget.protobuf.j_2.s0(first) + second + third;
    }

    public static String toSizeModeName(int sizeMode) {
        // Codes 1 to 4 map to Wrap, Fixed, Expand and MatchParent. Any other code returns the
        // four-letter string "null", not a null reference.
        if (sizeMode == 1) {
            return "Wrap";
        }
        if (sizeMode == 2) {
            return "Fixed";
        }
        if (sizeMode == 3) {
            return "Expand";
        }
        if (sizeMode != 4) {
            return "null";
        }
        return "MatchParent";
    }

    // The same helpers under the names other callers use.

    public static int mixInt(int value, int hash, int factor) {
        return mixIntHash(value, hash, factor);
    }

    public static int hashInt(int value, int hash, int factor) {
        return mixIntHash(value, hash, factor);
    }

    public static int mixBoolean(int hash, int factor, boolean flag) {
        return mixBooleanHash(hash, factor, flag);
    }

    public static int hashBoolean(int hash, int factor, boolean flag) {
        return mixBooleanHash(hash, factor, flag);
    }

    public static int hashWithBoolean(int hash, int factor, boolean flag) {
        return mixBooleanHash(hash, factor, flag);
    }

    /**
     * Despite its name, this takes a boolean flag like the other boolean variants.
     */
    public static int hashWith(int hash, int factor, boolean flag) {
        return mixBooleanHash(hash, factor, flag);
    }

    public static int mixLong(long value, int hash, int factor) {
        return mixLongHash(value, hash, factor);
    }

    public static int hashWithLong(long value, int hash, int factor) {
        return mixLongHash(value, hash, factor);
    }

    public static int mixString(String value, int hash, int factor) {
        return mixStringHash(value, hash, factor);
    }

    public static int hashString(String value, int hash, int factor) {
        return mixStringHash(value, hash, factor);
    }

    public static int hashWithString(String value, int hash, int factor) {
        return mixStringHash(value, hash, factor);
    }

    public static int optStringLength(JSONObject obj, String key, String current) {
        // Same result as requireJsonStringLength, including its Intrinsics check.
        return requireJsonStringLength(obj, key, current);
    }

    public static StringBuilder startToString(String first, String second, String third, String fourth, String fifth) {
        return newStringBuilderOf5(first, second, third, fourth, fifth);
    }

    public static StringBuilder newBuilder(String first, String second, String third, String fourth, String fifth) {
        return newStringBuilderOf5(first, second, third, fourth, fifth);
    }

    public static StringBuilder builderOf(String first, String second, String third, String fourth, String fifth) {
        return newStringBuilderOf5(first, second, third, fourth, fifth);
    }

    public static StringBuilder stringBuilderOf(String first, String second, String third, String fourth, String fifth) {
        return newStringBuilderOf5(first, second, third, fourth, fifth);
    }

    public static void appendAll(StringBuilder sb, String first, String second, String third, String fourth) {
        appendAllStrings(sb, first, second, third, fourth);
    }

    public static void appendFields(StringBuilder sb, String first, String second, String third, String fourth) {
        appendAllStrings(sb, first, second, third, fourth);
    }

    public static void logException(Throwable error, StringBuilder sb, String tag) {
        logErrorWithMessage(error, sb, tag);
    }
}
