/*
 * Starts the VK ID SDK once per process and gives Coil the app-wide image loader, which can decode
 * animated GIFs.
 */
package com.lanviza.lpo

import android.app.Application
import android.os.Build

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder

import com.vk.id.VKID

class LpoApplication : Application(), ImageLoaderFactory {
    override fun onCreate() {
        super.onCreate()
        VKID.init(this)
    }
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .components {
                // API 28 and up decode GIFs through the platform ImageDecoder, and older devices
                // fall back to Coil's own GifDecoder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
            .build()
    }

}
