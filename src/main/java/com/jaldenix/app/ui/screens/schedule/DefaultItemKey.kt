/*
 * Supplies a key lambda that ignores its item and always returns null.
 */
package com.jaldenix.app.ui.screens.schedule

internal fun DefaultItemKey(): (Any?) -> Nothing? = { null }
