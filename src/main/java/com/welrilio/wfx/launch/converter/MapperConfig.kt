/*
 * Holds the settings that shape a body converter: an optional request mapper, an optional response
 * mapper and two boolean flags. The Builder collects them through chaining setters, and build()
 * copies them into read-only properties. The private setters mean values can change only through
 * those chaining calls. The flags default to false and the mappers to null.
 */
package com.welrilio.wfx.launch.converter

import androidx.arch.core.util.Function

class MapperConfig(builder: Builder) {
    class Builder {
        var requestMapper: Function<String, String>? = null
            private set
        var responseMapper: Function<String, String>? = null
            private set
        var requestFlag = false
            private set
        var responseFlag = false
            private set

        /**
         * Any String-to-String function is accepted despite the parameter name. The Base64 factory
         * passes an encoder here.
         */
        fun requestMapper(decryptFunction: Function<String, String>): Builder {
            requestMapper = decryptFunction
            return this
        }

        fun responseMapper(decryptFunction: Function<String, String>): Builder {
            responseMapper = decryptFunction
            return this
        }

        fun requestFlag(flag: Boolean): Builder {
            requestFlag = flag
            return this
        }

        fun responseFlag(flag: Boolean): Builder {
            responseFlag = flag
            return this
        }

        /**
         * Each call creates a new config from the builder's current values, so later builder
         * changes don't reach configs that were already built.
         */
        fun build(): MapperConfig {
            return MapperConfig(this)
        }
    }

    /**
     * These values are copied once in the initializer, and the config stays fixed after that.
     */
    val requestMapper = builder.requestMapper
    val responseMapper = builder.responseMapper
    val requestFlag = builder.requestFlag
    val responseFlag = builder.responseFlag
}
