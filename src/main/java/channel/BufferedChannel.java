/*
 * Channel variant whose buffer is always reported empty and never full, so the base class treats
 * it as storing nothing. offerInternal tries the base offer first and falls back to sendBuffered
 * when that fails. It repeats until the element is accepted or the channel is found closed.
 * resumeSenders runs with a closed receive and goes through the senders collected at close.
 * Senders still holding a value go to the undelivered-element callback, and the rest are resumed
 * as closed.
 */
package channel;

import java.util.ArrayList;

public final class BufferedChannel extends AbstractChannel {

    @Override
    protected final boolean isBufferAlwaysEmpty() {
        return true;
    }

    @Override
    protected final boolean isBufferEmpty() {
        return true;
    }

    @Override
    protected final boolean isBufferAlwaysFull() {
        return false;
    }

    @Override
    protected final boolean isBufferFull() {
        return false;
    }

    // result is `OFFER_SUCCESS | Closed`
    @Override
    protected final Object offerInternal(Object element) {
        // A null token from sendBuffered counts as success and a closed token is returned as the
        // result; any other token starts another base offer.
        while (true) {
            Object result = super.offerInternal(element);
            ReceiveOrClosed token;
            if (result == ChannelSymbols.OFFER_SUCCESS) {
                return ChannelSymbols.OFFER_SUCCESS;
            } else if (result == ChannelSymbols.OFFER_FAILED) {
                token = sendBuffered(element);
                if (token == null)
                    return ChannelSymbols.OFFER_SUCCESS;
                if (token instanceof ClosedSendElement) return token;
            } else if (result instanceof ClosedSendElement) {
                return result;
            } else {
                // A result other than success, failure or a closed element breaks the expected
                // contract, so it is reported as an illegal state.
                throw new IllegalStateException("Invalid offerInternal result " + result);
            }
        }
    }

    /**
     * attemptedSenders is either null (no senders), an ArrayList of several senders walked from
     * last to first, or a single sender object.
     */
    @Override
    protected final void resumeSenders(Object attemptedSenders, ClosedSendElement closedReceive) {
        // buffered is always empty
        kotlinx.coroutines.internal.UndeliveredElementException undeliveredElementException = null;
        if (attemptedSenders != null) { // some waiters were added
            if (attemptedSenders instanceof ArrayList) {
                ArrayList list = (ArrayList) attemptedSenders;
                for (int i = list.size() - 1; i >= 0; i--) {
                    SendOrReceive send = (SendOrReceive) list.get(i);
                    if (send instanceof SendElementWithValue) {
                        // Exceptions from the undelivered-element callback are folded into one
                        // exception instead of stopping the loop, so every sender is still
                        // handled.
                        if (onUndeliveredElement != null)
                            undeliveredElementException = kotlinx.coroutines.internal.OnUndeliveredElementKt.callUndeliveredElementCatchingException(onUndeliveredElement, ((SendElementWithValue) send).element, undeliveredElementException);
                    } else {
                        send.resumeSendClosed(closedReceive);
                    }
                }
            } else { // single sender
                SendOrReceive send = (SendOrReceive) attemptedSenders;
                if (send instanceof SendElementWithValue) {
                    if (onUndeliveredElement != null)
                        undeliveredElementException = kotlinx.coroutines.internal.OnUndeliveredElementKt.callUndeliveredElementCatchingException(onUndeliveredElement, ((SendElementWithValue) send).element, undeliveredElementException);
                } else {
                    send.resumeSendClosed(closedReceive);
                }
            }
        }
        // Thrown only after all senders have been processed, so one failing callback cannot leave
        // the others unresumed.
        if (undeliveredElementException != null) throw undeliveredElementException;
    }
}
