/*
 * Runs one of six small callbacks chosen by kind, each casting its two captured arguments to fixed
 * types. The callbacks cover failing a store scope's queued updates after an error, signalling a
 * channel once, removing a scheduled handler task, unregistering an awaiter, recording a runner's
 * shutdown cause, and recording a value in a scope owner and an optional set. The largest branch
 * reports the error, closes the channel and then receives from it until it is empty. Every
 * TransformState it finds is failed through its job.
 */
package app.datastore.io;

import app.android.HandlerDispatcher;
import app.channel.BufferedChannel;
import app.channel.ChannelConstants;
import app.channel.ChannelResults;
import app.channel.ChannelSegment;
import app.channel.ClosedResult;
import app.channel.FailedResult;
import androidx.collection.MutableScatterSet;
import app.compose.AwaiterRegistry;
import app.compose.CompositionRunner;
import app.compose.RunnerState;
import app.compose.ScopeOwner;
import app.coroutines.StateHolder;
import kotlin.ExceptionsKt;
import app.function.Callback;
import app.job.CompletableJob;
import app.job.ExceptionalCompletion;
import app.job.SegmentWaiter;
import kotlin.Unit;
import app.marker.Marker;
import app.oaid.OaidHolder;
import app.task.ResumeTask;
import app.util.DateHolder;
import app.util.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;

public final class DispatchCallback extends Lambda implements Callback {
    /**
     * Selects the branch in invoke, and any value other than 0 to 4 takes the default branch. arg1
     * and arg2 must match the types that branch casts them to, or invoke throws
     * ClassCastException.
     */
    public final int kind;
    public final Object arg1, arg2;

    public DispatchCallback(Object arg1, int kind, Object arg2) {
        // Arity 1 for the Lambda base, because invoke takes a single argument. Only the kind 0,
        // kind 4 and default branches read it.
        super(1);
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                Unit unit = Unit.INSTANCE;
                Throwable error = (Throwable) value;
                ((CheckInCardListener) this.arg1).onError(error);
                BufferedChannel channel = (BufferedChannel) ((OaidHolder) this.arg2).channel;
                channel.close(error, false);
                // Drain the queued messages and fail every pending update with the scope's error.
                Unit next;
                do {
                    // Starts as FAILED and stays so when nothing is waiting. After the
                    // FailedResult check below it becomes null, which ends the loop.
                    Object received = ChannelResults.FAILED;
                    AtomicLongFieldUpdater receivers = BufferedChannel.receiversUpdater;
                    long receiveCount = receivers.get(channel);
                    AtomicLongFieldUpdater senders = BufferedChannel.sendersUpdater;
                    long sendCount = senders.get(channel);
                    // A closed channel gives a ClosedResult carrying its close cause instead of a
                    // message.
                    if (channel.isClosed(sendCount, true)) {
                        Throwable cause = channel.closeCause();
                        received = new ClosedResult(cause);
                    } else if (receiveCount < (sendCount & 0xfffffffffffffffL)) {
                        Marker waiter = ChannelConstants.receiveMarker;
                        ChannelSegment segment = (ChannelSegment) BufferedChannel.receiveSegmentUpdater.get(channel);
                        while (true) {
                            if (channel.isClosed(senders.get(channel), true)) {
                                Throwable cause = channel.closeCause();
                                received = new ClosedResult(cause);
                                break;
                            }
                            // Claims the next receive slot, and the index splits into a segment id
                            // and a cell within that segment. With a segment size of 32, index 70
                            // is segment 2, cell 6.
                            long index = receivers.getAndIncrement(channel);
                            long segmentSize = ChannelConstants.SEGMENT_SIZE;
                            long segmentId = index / segmentSize;
                            int cellIndex = (int) (index % segmentSize);
                            if (segment.id != segmentId) {
                                ChannelSegment found = channel.findSegment(segmentId, segment);
                                // No segment exists for this id, so the loop runs again and claims
                                // a fresh index.
                                if (found == null) {
                                    continue;
                                }
                                segment = found;
                            }
                            Object cellResult = channel.updateCell(segment, cellIndex, index, waiter);
                            // The cell would have made the receive suspend. The waiter is told it
                            // is cancelled, the receive position moves past this index and the
                            // segment is marked processed. The attempt then ends with received
                            // still FAILED.
                            if (cellResult == ChannelConstants.SUSPENDED) {
                                SegmentWaiter segmentWaiter;
                                if ((Object) waiter instanceof SegmentWaiter) {
                                    segmentWaiter = (SegmentWaiter) (Object) waiter;
                                } else {
                                    segmentWaiter = null;
                                }
                                if (segmentWaiter != null) {
                                    segmentWaiter.onCancellation(segment, cellIndex);
                                }
                                channel.advanceReceive(index);
                                segment.markProcessed();
                                break;
                            }
                            // The cell could not be used, so the loop retries with the next index.
                            // It first cleans the previous segment link when senders have already
                            // passed this index.
                            if (cellResult == ChannelConstants.FAILED_CELL) {
                                if (index < channel.sendersCount()) {
                                    segment.cleanPrevious();
                                }
                                continue;
                            }
                            if (cellResult == ChannelConstants.SUSPENDED_NO_WAITER) {
                                throw new IllegalStateException("unexpected");
                            }
                            // An element was taken from the cell, and it becomes this round's
                            // result.
                            segment.cleanPrevious();
                            received = cellResult;
                            break;
                        }
                    }
                    next = null;
                    if (received instanceof FailedResult) {
                        received = null;
                    }
                    if (received != null) {
                        StoreMessage message = (StoreMessage) received;
                        // Only transform requests have a job to fail, and any other message is
                        // dropped. With a null error the job is completed with a
                        // CancellationException instead.
                        if (message instanceof TransformState) {
                            CompletableJob job = ((TransformState) message).channel;
                            Throwable cause = error == null
                                    ? new CancellationException("DataStore scope was cancelled before updateData could complete")
                                    : error;
                            job.makeCompleting(new ExceptionalCompletion(cause, false));
                        }
                        // A message was taken, so the loop tries for another.
                        next = unit;
                    }
                } while (next != null);
                return unit;
            }
            case 1: {
                Unit unit = Unit.INSTANCE;
                // compareAndSet lets only the first invocation offer the Unit, and later calls
                // return without sending.
                if (((AtomicBoolean) this.arg1).compareAndSet(false, true)) {
                    ((BufferedChannel) this.arg2).offer(unit);
                }
                return unit;
            }
            case 2:
                ((HandlerDispatcher) this.arg1).handler.removeCallbacks((ResumeTask) this.arg2);
                return Unit.INSTANCE;
            case 3: {
                AwaiterRegistry registry = (AwaiterRegistry) this.arg1;
                Object lock = registry.lock;
                DateHolder dateHolder = (DateHolder) this.arg2;
                // Under the registry lock, removes the awaiter stored in the holder. An unset
                // awaiter throws through Intrinsics instead.
                synchronized (lock) {
                    ArrayList awaiters = registry.awaiters;
                    Object awaiter = dateHolder.value;
                    if (awaiter == null) {
                        Intrinsics.throwUninitialized("awaiter");
                        throw null;
                    }
                    awaiters.remove(awaiter);
                }
                return Unit.INSTANCE;
            }
            case 4: {
                Throwable error = (Throwable) value;
                CompositionRunner runner = (CompositionRunner) this.arg1;
                Object lock = runner.stateLock;
                Throwable cause = (Throwable) this.arg2;
                // Under the runner's state lock, the cause given at construction becomes the close
                // cause. The invocation's error is added to it as suppressed unless that error is
                // a CancellationException. With no stored cause the close cause is null and the
                // error is dropped.
                synchronized (lock) {
                    if (cause != null) {
                        if (error != null) {
                            if (error instanceof CancellationException) {
                                error = null;
                            }
                            if (error != null) {
                                ExceptionsKt.addSuppressed(cause, error);
                            }
                        }
                    } else {
                        cause = null;
                    }
                    runner.closeCause = cause;
                    StateHolder state = runner.state;
                    RunnerState shutDown = RunnerState.ShutDown;
                    // The state moves to ShutDown only from null, through compareAndSet, and any
                    // other current state is kept.
                    state.compareAndSet(null, shutDown);
                }
                return Unit.INSTANCE;
            }
            default: {
                // The value must be non-null. It is always recorded in the owner, and it is also
                // added to the set when a set was given.
                Intrinsics.checkParameterNotNull("value", value);
                ((ScopeOwner) this.arg1).record(value);
                MutableScatterSet set = (MutableScatterSet) this.arg2;
                if (set != null) {
                    set.add(value);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
