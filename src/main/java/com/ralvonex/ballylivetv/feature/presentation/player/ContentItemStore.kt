/*
 * Passes ContentItem objects between screens by id, in memory, through one app-wide instance.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The items that screens hand to the player, by id: the shell puts one before it navigates and
 * the player reads it back.
 */
@Singleton
class ContentItemStore @Inject constructor() {
    /**
     * A second put with the same id replaces the item, and an unknown id gives null.
     */
    private val items = ConcurrentHashMap<String, ContentItem>()

    fun put(item: ContentItem) {
        items[item.id] = item
    }

    fun get(id: String): ContentItem? = items[id]
}
