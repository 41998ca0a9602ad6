package com.lanviza.lpo.network

import android.content.Context
import com.lanviza.lpo.LpoApiService
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * The site's REST root, ending in wp-json/. The system property lpo.api.base_url replaces it,
     * for example with the stand-in server of a run or a test.
     */
    private const val DEFAULT_BASE_URL = "https://lpo.example/wp-json/"

    fun getApiService(context: Context): LpoApiService {
        val client = OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(TokenManager(context)))
            .build()
        return Retrofit.Builder()
            .baseUrl(System.getProperty("lpo.api.base_url") ?: DEFAULT_BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(LpoApiService::class.java)
    }
}
