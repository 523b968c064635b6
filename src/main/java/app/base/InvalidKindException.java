package app.base;

import kotlin.NoWhenBranchMatchedException;

/**
 * Kotlin's NoWhenBranchMatchedException under this name: thrown where a switch over a kind meets
 * one it has no branch for. The number passed is not used.
 */
public final class InvalidKindException extends NoWhenBranchMatchedException {
    public InvalidKindException(int unused) {
    }
}
