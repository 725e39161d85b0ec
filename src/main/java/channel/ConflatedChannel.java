/*
 * Single-slot channel guarded by a ReentrantLock, where value holds either the one buffered
 * element or the EMPTY marker. When the slot is empty, offerInternal hands the element straight to
 * a waiting receiver. Otherwise it overwrites the slot and reports the replaced element to the
 * undelivered-element callback. pollInternal takes the element and empties the slot. Receive
 * completion and callback exceptions are handled after the lock is released.
 */
package channel;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Channel which buffers at most one element. A newly sent element replaces the buffered one,
 * so that the receiver always gets the most recently sent element, while previously sent
 * elements are lost.
 */
public final class ConflatedChannel extends AbstractChannel {
    /**
     * Guards value, as well as the receiver queue in offerInternal and enqueueReceive, so a send
     * and a receiver registration cannot interleave.
     */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * EMPTY means nothing is buffered; any other object is the pending element.
     */
    private Object value = ChannelSymbols.EMPTY;

    public ConflatedChannel(callback.ResultCallback onUndeliveredElement) {
        super(onUndeliveredElement);
    }

    @Override
    protected final boolean isBufferAlwaysEmpty() {
        return false;
    }

    @Override
    protected final boolean isBufferEmpty() {
        lock.lock();
        try {
            return value == ChannelSymbols.EMPTY;
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected final boolean isBufferAlwaysFull() {
        return false;
    }

    /**
     * A new element always overwrites the slot, so the buffer is never reported full.
     */
    @Override
    protected final boolean isBufferFull() {
        return false;
    }

    // result is `OFFER_SUCCESS | Closed`
    @Override
    protected final Object offerInternal(Object element) {
        ClosedSendElement closed;
        boolean shouldSendFrom;
        kotlinx.coroutines.internal.UndeliveredElementException undeliveredElementException;
        ReceiveOrClosed receiver = null;

        lock.lock();
        try {
            // The closed check comes first, so a closed channel returns its closed element and
            // leaves value untouched.
            closed = getClosedForSend();
            if (closed != null)
                return closed;
            // update value
            shouldSendFrom = true;
            undeliveredElementException = null;
            Object oldValue = value;
            if (oldValue == ChannelSymbols.EMPTY) {
                // nothing buffered -- try to hand the element to a waiting receiver
                do {
                    // Receivers are taken one at a time. Null means none is waiting, and a closed
                    // element is returned as the result. A receiver whose tryResumeReceive gives
                    // null is dropped and the next one is tried; the first non-null token claims
                    // the element.
                    receiver = takeFirstReceiveOrPeekClosed();
                    if (receiver == null)
                        break;
                    if (receiver instanceof ClosedSendElement) return receiver;
                    kotlinx.coroutines.internal.Symbol token = receiver.tryResumeReceive(element);
                    if (token != null) {
                        shouldSendFrom = false;
                        break;
                    }
                } while (true);
            } else {
                // The slot is full and its element is about to be overwritten, so it goes to the
                // undelivered-element callback. Sending a and then b with no receiver stores b and
                // reports a; any exception is held until after unlock.
                if (onUndeliveredElement != null)
                    undeliveredElementException = kotlinx.coroutines.internal.OnUndeliveredElementKt.callUndeliveredElementCatchingException(onUndeliveredElement, oldValue, undeliveredElementException);
            }
            // still there is no receiver
            if (shouldSendFrom) value = element;
        } finally {
            lock.unlock();
        }

        // The receiver is non-null here, because shouldSendFrom turns false only after a receiver
        // returned a token. Completion runs outside the lock.
        if (!shouldSendFrom) {
            receiver.completeResumeReceive(element);
            return receiver.getOfferResult();
        }
        // The new element is already stored when this throws, so only the replaced element was
        // lost.
        if (undeliveredElementException != null) throw undeliveredElementException;
        return ChannelSymbols.OFFER_SUCCESS;
    }

    @Override
    protected final String getBufferDebugString() {
        lock.lock();
        try {
            return "(value=" + value + ")";
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected final Object pollInternal() {
        lock.lock();
        try {
            Object result = value;
            // For an empty slot, the result is the closed element if the channel is closed and
            // POLL_FAILED otherwise. A present element is returned and the slot reset, so each
            // element is received at most once.
            if (result == ChannelSymbols.EMPTY) {
                Object closed = getClosedForSend();
                if (closed == null) return ChannelSymbols.POLL_FAILED;
                return closed;
            }
            value = ChannelSymbols.EMPTY;
            return result;
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected final boolean enqueueReceive(SendElement receive) {
        lock.lock();
        try {
            // Registration uses the same lock as offerInternal, so a receiver cannot be added
            // while a send is checking the slot and the queue.
            return super.enqueueReceive(receive);
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected final void onCancelled(boolean wasClosed) {
        // clear buffer under the lock
        kotlinx.coroutines.internal.UndeliveredElementException undeliveredElementException = null;
        lock.lock();
        try {
            Object oldValue = value;
            if (oldValue != ChannelSymbols.EMPTY && onUndeliveredElement != null)
                undeliveredElementException = kotlinx.coroutines.internal.OnUndeliveredElementKt.callUndeliveredElementCatchingException(onUndeliveredElement, oldValue, undeliveredElementException);
            value = ChannelSymbols.EMPTY;
        } finally {
            lock.unlock();
        }
        // The slot is cleared before the base cancellation runs, and a callback exception is
        // rethrown only after that call has finished.
        super.onCancelled(wasClosed);
        if (undeliveredElementException != null) throw undeliveredElementException;
    }
}
