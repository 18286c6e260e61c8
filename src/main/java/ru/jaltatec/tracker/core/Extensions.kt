package ru.jaltatec.tracker.core

import android.view.View

/**
 * The entry name of the view's id ("register" for R.id.register), "" for a view without an id.
 */
fun View.getName(): String = if (id == View.NO_ID) "" else resources.getResourceEntryName(id)
