package progress

import kotlinx.coroutines.flow.Flow

/**
 * The upload queue's event flow with its handler attached; collecting it handles the events.
 */
class EventStream<T>(private val events: Flow<T>) : Flow<T> by events
