package com.android.push.core

/**
 * The outcome of a push registration as the providers report it: what happened ([action]), on
 * which platform, the token ([data], null on failure) and a message (the failure's reason).
 */
data class PushResult(
    val action: String?,
    val platformName: String?,
    val data: String?,
    val message: String?,
)
