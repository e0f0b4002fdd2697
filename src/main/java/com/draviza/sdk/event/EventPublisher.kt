/*
 * Keeps one shared list of subscribers and calls each of them, in the order they registered, for
 * every event. publish loops over a copy, so registering during delivery leaves that loop
 * unchanged.
 */
package com.draviza.sdk.event

import android.os.Bundle

/**
 * Hands the SDK's events (such as purchase_event, 1001) to the host app's subscribers.
 */
class EventPublisher private constructor() {

    fun interface Subscriber {
        fun onEvent(id: Int, source: Any, name: String, bundle: Bundle)
    }

    /**
     * Duplicates are kept, so a subscriber registered twice receives each event twice.
     */
    private val subscribers = mutableListOf<Subscriber>()

    fun register(subscriber: Subscriber) {
        subscribers.add(subscriber)
    }

    fun publish(id: Int, source: Any, name: String, bundle: Bundle) {
        subscribers.toList().forEach { it.onEvent(id, source, name, bundle) }
    }

    companion object {
        private val instance = EventPublisher()

        fun instance() = instance
    }
}
