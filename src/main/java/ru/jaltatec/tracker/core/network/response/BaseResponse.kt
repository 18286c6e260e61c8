/*
 * Base of the server's answers. errorMessage parses the error body of a failed call into this
 * class to read error.
 */
package ru.jaltatec.tracker.core.network.response

open class BaseResponse(val error: String? = null)
