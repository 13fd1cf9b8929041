package com.talvavo.app.presentation.apps

/** Default item key: always null, so the lazy list keys items by position. */
object DefaultItemKey : Function1<Any?, Any?> {
    /**
     * The item argument is ignored; every item, including null, gets null.
     */
    override fun invoke(item: Any?): Any? = null
}
