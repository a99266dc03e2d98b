/*
 * Provides Retrofit converter factories, each pairing a request-converter function and a
 * response-converter function that build converters from a MapperConfig and the target Type.
 * BaseConverterFactory routes Retrofit's body-converter hooks to those two functions. The concrete
 * factories differ only in the config they pass: identity uses an empty config, Base64 attaches a
 * String-to-String encode mapper for requests and a decode mapper for responses, and the plain and
 * chained factories mix functions borrowed from the others. The function objects are stateless
 * singletons, so one instance serves every call.
 */
package com.welrilio.wfx.launch.converter

import android.util.Base64
import androidx.arch.core.util.Function
import java.lang.reflect.Type
import java.nio.charset.Charset
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

object ConverterFactories {

    object PlainConverterFactory : BaseConverterFactory() {
        /**
         * Reuses the identity response function, so responses get a default config: no mappers and
         * both flags false.
         */
        override val responseConverter = IdentityConverterFactory.responseConverter

        override val requestConverter = PlainConverterFunction
        object PlainConverterFunction:(Type)->RequestBodyConverter<Any>{
            override fun invoke(type: Type): RequestBodyConverter<Any>{
                return createConverter(type)
            }
            private fun createConverter(type: Type): RequestBodyConverter<Any>{
                // Only the flags are set here: requestFlag false and responseFlag true, with no
                // mapper attached.
                val mapperConfig = MapperConfig.Builder()
                    .requestFlag(false)
                    .responseFlag(true)
                    .build()
                return RequestBodyConverter(mapperConfig, type)
            }
        }
    }

    object Base64ConverterFactory : BaseConverterFactory() {
        override val requestConverter = Base64EncodeFunction

        object Base64EncodeFunction:(Type)->RequestBodyConverter<Any>{
            override fun invoke(p1: Type): RequestBodyConverter<Any>{
                 return createConverter(p1)
            }

            private fun createConverter(type: Type): RequestBodyConverter<Any>{
                val builder = MapperConfig.Builder()
                // Wraps encodeBase64 in the androidx Function type that MapperConfig.Builder
                // accepts.
                val mapper = Function<String, String> { encodeBase64(it) }
                builder.requestFlag(true)
                    .responseFlag(false)
                    .requestMapper(mapper)
                val config = builder.build()
                return RequestBodyConverter(config, type)
            }

            private fun encodeBase64(input: String): String {
                // Base64.DEFAULT adds a trailing newline and wraps lines every 76 characters, so
                // "hi" becomes "aGk=\n".
                return Base64.encode(input.toByteArray(Charsets.UTF_8), Base64.DEFAULT).toString(Charset.forName("UTF-8"))
            }
        }

        override val responseConverter = Base64DecodeFunction

        object Base64DecodeFunction : (Type) -> ResponseBodyConverter<Any> {
            override fun invoke(p1: Type): ResponseBodyConverter<Any> {
                return createConverter(p1)
            }

            private fun createConverter(type: Type): ResponseBodyConverter<Any> {
                val builder = MapperConfig.Builder()
                val mapper = Function<String, String> { decodeBase64(it) }
                // Only the response mapper is set, so requestFlag and responseFlag keep the
                // builder default of false.
                builder.responseMapper(mapper)
                val config = builder.build()
                return ResponseBodyConverter(config, type)
            }

            /**
             * The input's UTF-8 bytes are Base64-decoded and read back as UTF-8, so "aGk=" gives
             * "hi". Malformed Base64 makes Base64.decode throw IllegalArgumentException.
             */
            private fun decodeBase64(input: String): String = Base64.decode(input.toByteArray(Charsets.UTF_8), Base64.DEFAULT).toString(Charset.forName("UTF-8"))
        }
    }

    object ChainedConverterFactory : BaseConverterFactory(){
        /**
         * Points at the same Base64EncodeFunction object as Base64ConverterFactory, so any change
         * there alters both factories.
         */
        override val requestConverter = Base64ConverterFactory.requestConverter

        override val responseConverter = IdentityConverterFactory.responseConverter
    }

    /**
     * Subclasses supply only the two Type-to-converter functions, and the overrides below pass
     * each Retrofit lookup on to them.
     */
    abstract class BaseConverterFactory : Converter.Factory() {
        abstract val requestConverter: (Type) -> RequestBodyConverter<Any>

        abstract val responseConverter: (Type) -> ResponseBodyConverter<Any>

        /**
         * The result is never null, so Retrofit takes this factory for any response type that
         * reaches it in its factory list.
         */
        override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
            return responseConverter(type) as Converter<ResponseBody, *>
        }

        override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {return requestConverter(type) as Converter<*, RequestBody>
        }
    }

    object IdentityConverterFactory : BaseConverterFactory() {
        override val requestConverter = IdentityRequestFunction

        object IdentityRequestFunction : (Type) -> RequestBodyConverter<Any> {

            override fun invoke(p1: Type): RequestBodyConverter<Any> {
                return createConverter(p1)
            }

            private fun createConverter(type: Type): RequestBodyConverter<Any> {
                // An unmodified builder gives null mappers and both flags false.
                val builder = MapperConfig.Builder()
                val config = builder.build()
                return RequestBodyConverter(config, type)
            }
        }

        override val responseConverter = IdentityResponseFunction

        object IdentityResponseFunction : (Type) -> ResponseBodyConverter<Any> {

            override fun invoke(p1: Type): ResponseBodyConverter<Any> {
                return createConverter(p1)
            }

            private fun createConverter(type: Type): ResponseBodyConverter<Any> {
                val builder = MapperConfig.Builder()
                val config = builder.build()
                return ResponseBodyConverter(config, type)
            }
        }

    }
}
