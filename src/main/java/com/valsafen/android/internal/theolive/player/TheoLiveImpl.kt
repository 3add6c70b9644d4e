/*
 * Adapts a TheoLiveIntegration to the public TheoLive interface. Auth token reads and writes and
 * goLive pass straight through to the integration. Every event the integration emits is
 * re-dispatched to this object's own listeners.
 */
package com.valsafen.android.internal.theolive.player

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.api.player.theolive.Channel
import com.valsafen.android.api.player.theolive.TheoLive
import com.valsafen.android.internal.event.EventDispatcher2
import com.valsafen.android.internal.player.TheoLiveIntegration
import kotlinx.coroutines.Deferred

class TheoLiveImpl(private val theoLive: TheoLiveIntegration) : EventDispatcher2<TheoLiveEvent<*>>(), TheoLive {
    init {
        // Registered once at construction for all event types and unfiltered, so listeners here
        // receive every event the integration's dispatcher emits.
        theoLive.events.addAllEventListener(object : EventListener {
            override fun handleEvent(event: Event) {
                event as TheoLiveEvent<*>
                dispatchEvent(event)
            }
        })
    }

    override fun getAuthToken(): String? {
        return theoLive.authToken;
    }

    override fun setAuthToken(value: String?) {
        theoLive.authToken = value;
    }

    override fun goLive() {
        theoLive.hespApi.goLive()
    }

    @Deprecated("Will be removed in a future version")
    override fun preloadChannels(channelIds: List<String>): Deferred<List<Channel>> {
        // Generic erasure leaves this cast unchecked at runtime, so the element type is only
        // checked when callers read the list.
        return theoLive.preloadPublications(channelIds) as Deferred<List<Channel>>;
    }
}
