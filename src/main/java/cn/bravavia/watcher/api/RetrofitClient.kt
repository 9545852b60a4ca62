package cn.bravavia.watcher.api

import android.content.Context
import cn.bravavia.watcher.utils.SettingsManager
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds the ApiService for the saved platform address, or for a given one while pairing. */
object RetrofitClient {
    /** JSON names are snake_case on the wire. */
    val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    /** One HTTP client, so every service shares its connections and threads. */
    private val client = OkHttpClient()

    /**
     * Reads the saved address on every call, so a changed address applies to the next request.
     */
    fun getService(context: Context): ApiService = getService(SettingsManager(context).serverUrl)

    fun getService(baseUrl: String): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl.trim().trimEnd('/') + "/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()
        .create(ApiService::class.java)
}
