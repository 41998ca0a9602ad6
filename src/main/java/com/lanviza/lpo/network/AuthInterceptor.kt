/*
 * OkHttp interceptor that copies each outgoing request and adds a Bearer Authorization header
 * built from the token that TokenManager currently returns.
 */
package com.lanviza.lpo.network

import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val tokenManager: TokenManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        val token = tokenManager.getToken()
        // A null or empty token sends the request on without an Authorization header.
        if (!token.isNullOrEmpty()) {
            request.addHeader("Authorization", "Bearer $token")
        }
        return chain.proceed(request.build())
    }
}
