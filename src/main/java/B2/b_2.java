package B2;

import kotlin.NoWhenBranchMatchedException;

/**
 * Kotlin's NoWhenBranchMatchedException under this name: thrown where a switch over a kind meets
 * one it has no branch for. The number passed is not used.
 */
public final class b_2 extends NoWhenBranchMatchedException {
    public b_2(int unused) {
    }
}
