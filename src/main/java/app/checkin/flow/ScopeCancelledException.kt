package app.checkin.flow

import kotlin.coroutines.cancellation.CancellationException

/** kotlinx.coroutines ChildCancelledException look-alike: cancels the job of a superseded value. */
internal class ScopeCancelledException(message: String) : CancellationException(message)
