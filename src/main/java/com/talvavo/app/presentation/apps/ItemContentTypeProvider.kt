package com.talvavo.app.presentation.apps

/** Maps an item index to the content type computed for the item at that index. */
class ItemContentTypeProvider(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside items throws on lookup, before contentType is called.
        return contentType(items[index])
    }
}
