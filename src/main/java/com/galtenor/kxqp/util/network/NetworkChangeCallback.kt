/*
 * Logs each network-availability change it receives as a (Boolean) -> Unit callback, then passes
 * it to NetworkHelper.updateNetworkState; one shared instance is exposed.
 */
package com.galtenor.kxqp.util.network

import com.galtenor.kxqp.util.LogUtil

class NetworkChangeCallback : (Boolean) -> Unit {
    companion object {
        @JvmField
        val instance = NetworkChangeCallback()
    }

    fun onNetworkChange(isNetworkAvailable:Boolean){
        LogUtil.log("NetworkHelper","onNetworkChange isNetworkAvailable = ${isNetworkAvailable}")
        NetworkHelper.updateNetworkState(isNetworkAvailable)
    }

    /**
     * Calling the object as a function routes into onNetworkChange, so both entry points log and
     * update state the same way.
     */
    override fun invoke(p1: Boolean) {
        onNetworkChange(p1)
    }
}
