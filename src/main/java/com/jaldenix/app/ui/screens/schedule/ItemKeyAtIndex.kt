/*
 * Turns an item-based key function into one indexed by list position.
 */
package com.jaldenix.app.ui.screens.schedule

internal fun ItemKeyAtIndex(key: (Any?) -> Any?, items: List<Any?>): (Int) -> Any? = { key(items[it]) }
