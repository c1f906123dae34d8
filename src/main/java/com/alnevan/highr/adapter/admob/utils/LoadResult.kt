package com.alnevan.highr.adapter.admob.utils

/** Result of an adapter-level load. */
sealed class LoadResult {
    /**
     * The payload is typed Any, so receivers have to cast it.
     */
    data class Success(val payload: Any) : LoadResult()
    data class Fail(val reason: String) : LoadResult()
}
