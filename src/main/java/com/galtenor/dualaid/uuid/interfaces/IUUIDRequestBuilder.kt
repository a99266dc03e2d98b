/*
 * Declares a builder contract that turns a UUIDRequest.Builder into a UUIDRequest, or null when no
 * request is produced.
 */
package com.galtenor.dualaid.uuid.interfaces

import com.galtenor.dualaid.uuid.http.request.UUIDRequest

/**
 * UUID请求构建器接口
 */
interface IUUIDRequestBuilder {
    fun build(config: UUIDRequest.Builder): UUIDRequest?
}
