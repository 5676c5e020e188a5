/*
 * Builds a Google Play services client for the location API when it is constructed, but it does
 * not connect until connect() is called. A successful connection and a failed one are both passed
 * on to the listener. A suspended connection is ignored.
 */
package com.galbetro.navigator

import android.content.Context
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationServices

class ApiClient(context: Context, private val listener: ApiClientListener) {

    private val connectionCallbacks: GoogleApiClient.ConnectionCallbacks = object : GoogleApiClient.ConnectionCallbacks {
        override fun onConnected(bundle: Bundle?) = listener.onApiClientConnected()

        // The listener is not told about suspensions, so callers learn nothing until the client
        // reconnects or fails.
        override fun onConnectionSuspended(i: Int) {}
    }

    private val client: GoogleApiClient = GoogleApiClient.Builder(context)
        .addOnConnectionFailedListener(object : GoogleApiClient.OnConnectionFailedListener {
            override fun onConnectionFailed(connectionResult: ConnectionResult) =
                listener.onApiClientConnectionFailed(connectionResult)
        })
        .addConnectionCallbacks(connectionCallbacks)
        .addApi(LocationServices.API)
        .build()

    val isConnected: Boolean
        get() = client.isConnected

    /**
     * Exposes the underlying client so callers can make location requests on it once it is
     * connected.
     */
    fun getClient() = client

    fun connect() {
        client.connect()
    }

    /**
     * Skips the call when the client is not connected, so it can be called at any time.
     */
    fun disconnect() {
        if (client.isConnected) {
            client.disconnect()
        }
    }

    interface ApiClientListener {
        fun onApiClientConnected()

        fun onApiClientConnectionFailed(connectionResult: ConnectionResult)
    }

}
