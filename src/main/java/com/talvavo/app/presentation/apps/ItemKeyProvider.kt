package com.talvavo.app.presentation.apps

/** Maps an item index to the key computed for the item at that index. */
class ItemKeyProvider(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The index must lie within items, or the list lookup throws before key runs.
        return key(items[index])
    }
}
