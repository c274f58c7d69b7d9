package app.referrer

import embedding.FlutterPlugin
import embedding.FlutterPluginBinding
import plugin.MethodCall
import plugin.MethodCallHandler
import plugin.MethodChannel
import plugin.ResultCallback

import android.content.Context

import com.android.installreferrer.api.InstallReferrerClient

class InstallReferrerPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    private lateinit var context: Context
    private var referrerClient: InstallReferrerClient? = null

    companion object {
        @JvmStatic
        fun getInstallReferrerClient(plugin: InstallReferrerPlugin): InstallReferrerClient? {
            return plugin.referrerClient
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        // The channel name must match the name used on the Dart side.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "install_referrer")
        channel.setMethodCallHandler(this)
    }

    /**
     * The client is closed only if getInstallReferrer ever created one; a closed client can't be
     * reused, so a later attachment creates a new one.
     */
    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        referrerClient?.endConnection()
        referrerClient = null
    }

    override fun onMethodCall(call: MethodCall, result: ResultCallback) {
        if (call.method == "getInstallReferrer") {
            // A client is created only once. Each call connects it with its own listener, which
            // answers that call.
            if (referrerClient == null) {
                referrerClient = InstallReferrerClient.newBuilder(context).build()
            }
            referrerClient?.startConnection(ReferrerStartListener(this, result))
        } else {
            result.notImplemented()
        }
    }
}
