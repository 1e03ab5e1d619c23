/*
 * Looks up the item at an index, then applies contentType to it.
 */
package com.jaldenix.app.ui.screens.schedule

internal fun ItemContentTypeAtIndex(contentType: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { contentType(items[it]) }
