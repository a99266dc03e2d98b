/*
 * Subclasses the AndroidX FileProvider only to add logging: onCreate and attachInfo write to
 * Log.d, and both openFile overloads log the requested URI through LogUtil.c. Every override then
 * returns or runs the superclass behaviour unchanged.
 */
package com.galtenor.kxqp

import android.content.Context
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.util.Log

import androidx.core.content.FileProvider

import com.galtenor.kxqp.util.LogUtil

import java.io.FileNotFoundException

/**
 * 继承FileProvider，添加日志记录
 */
class ZmFileProvider : FileProvider() {
    
    private val TAG = "ZmFileProvider"
    
    override fun onCreate(): Boolean {
        Log.d(TAG, "onCreate: ")
        return super.onCreate()
    }
    
    override fun attachInfo(context: Context, info: ProviderInfo) {
        // The log comes after super.attachInfo, so it appears only when the provider's own setup
        // returned without throwing.
        super.attachInfo(context, info)
        Log.d(TAG, "attachInfo: ")
    }
    
    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        LogUtil.c(TAG, "openFile: $uri")
        return super.openFile(uri, mode)
    }
    
    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String, signal: CancellationSignal?): ParcelFileDescriptor? {
        LogUtil.c(TAG, "openFile: $uri")
        return super.openFile(uri, mode, signal)
    }
}
