/*
 * Function returning null for any input, so exceptionally() swallows sync failures.
 */
package app.account;

import java.util.function.Function;

public final class NullErrorHandler implements Function {
	@Override // java.util.function.Function
	public final Object apply(Object th) {
		return null;
	}
}
