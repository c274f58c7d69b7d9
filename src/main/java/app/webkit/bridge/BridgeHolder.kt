/*
 * Wraps one untyped target whose type is picked by the constructor, so each method casts it to its
 * own type and throws ClassCastException on a holder built for another type. The target may be a
 * counter, a flag, a session map, a gatekeeper cache, a versioned state flow, a barcode writer, a
 * connection pool, a webkit converter, a Context, a URL, a Field, a breadcrumb receiver or secret
 * key bytes. The session map methods share this object's monitor. setBreadcrumbReceiver replaces
 * the target after construction, and toString reads mode for two of the cases.
 */
package app.webkit.bridge

import analytics.EventSink
import app.graph.GraphSdk
import app.store.ErrorState
import app.store.ImmutableState
import app.store.StaleState
import app.store.UnsetState
import app.store.ValueState
import appevents.AccessTokenAppIdPair
import appevents.AppEvent
import appevents.AppEventCollection
import appevents.PersistedEvents
import appevents.PersistenceStrategy
import com.google.crypto.tink.SecretKeyAccess
import com.google.crypto.tink.util.Bytes
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.Writer
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.EAN13Writer
import errors.BridgeError
import events.AnalyticsBridge
import events.BreadcrumbLogger
import executors.TaskExecutor
import facebook.internal.SessionLoader
import gatekeepers.GateKeeper
import listeners.Listener
import logging.ApiBindings
import logging.ListenerWrapper
import measurement.AppMeasurementApi
import plugin.ResultCallback
import receivers.BreadcrumbReceiver
import runnables.TaskRunnable

import android.content.Context
import android.os.Bundle
import android.webkit.SafeBrowsingResponse
import android.webkit.WebResourceError
import java.io.IOException
import java.lang.reflect.Field
import java.lang.reflect.InvocationHandler
import java.net.URL
import java.net.URLConnection
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.RealConnectionPool

import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import org.json.JSONException
import org.json.JSONObject

// Shared holder: what [target] holds depends on [mode].
class BridgeHolder : AnalyticsBridge, EventSink, BreadcrumbLogger, Writer {
    /**
     * Constructors set this. setBreadcrumbReceiver can replace it later whatever the mode is.
     */
    private var target: Any? = null
    /**
     * Within this class only toString reads it, for 13 (URL) and 14 (Field).
     */
    @JvmField
    var mode: Int = 0

    constructor(delegate: RealConnectionPool) {
        this.mode = 16
        this.target = delegate
    }

    /**
     * The caller must pass a target matching the methods it will call. fromSecretKey uses this
     * with mode 9.
     */
    constructor(target: Any?, mode: Int) {
        this.mode = mode
        this.target = target
    }

    /**
     * Delegates to the pool constructor, so the mode is 16. The pool gets the arguments 5 and 5L
     * in the given unit.
     */
    constructor(timeUnit: TimeUnit) : this(RealConnectionPool(TaskRunner.INSTANCE, 5, 5L, timeUnit))

    constructor(mode: Int, extra: Int) {
        this.mode = mode
        // 4 and 7 give the map used by the session methods, and 8 gives the gatekeeper map. 16
        // gives the same pool the TimeUnit constructor builds with minutes. Any mode not listed
        // gets a state flow that starts at UnsetState and is used by setState and getState.
        when (mode) {
            4 -> this.target = HashMap<Any, Any>()
            // Mode 11 leaves the target unset.
            11 -> {
            }
            7 -> this.target = HashMap<Any, Any>()
            8 -> this.target = ConcurrentHashMap<Any, Any>()
            15 -> this.target = EAN13Writer()
            16 -> this.target = RealConnectionPool(TaskRunner.INSTANCE, 5, 5L, TimeUnit.MINUTES)
            else -> this.target = MutableStateFlow<Any?>(UnsetState.INSTANCE)
        }
    }

    /**
     * The counter starts at 0 for increment, release, getAndIncrementCount and getCounter.
     */
    constructor() {
        this.mode = 1
        this.target = AtomicInteger(0)
    }

    /**
     * The flag stays false until markTrue sets it.
     */
    constructor(ignored: Int) {
        this.mode = 3
        this.target = AtomicBoolean(false)
    }

    constructor(field: Field) {
        this.mode = 14
        Objects.requireNonNull(field)
        this.target = field
    }

    /**
     * On a miss it loads session info from the application context. If none is found it returns
     * null and leaves the map unchanged; otherwise it stores a new collection. Callers hold the
     * same lock, so the lookup and the insert cannot interleave with other session calls.
     */
    @Synchronized
    private fun getOrCreateSession(accessTokenAppIdPair: AccessTokenAppIdPair): AppEventCollection? {
        var collection = (this.target as HashMap<AccessTokenAppIdPair?, AppEventCollection?>).get(accessTokenAppIdPair)
        if (collection == null) {
            val applicationContext = GraphSdk.getApplicationContext()
            val sessionInfo = SessionLoader.load(applicationContext)
            if (sessionInfo != null) {
                collection = AppEventCollection(sessionInfo, PersistenceStrategy.DEFAULT.create(applicationContext))
            } else {
                collection = null
            }
        }
        if (collection == null) {
            return null
        }
        (this.target as HashMap<AccessTokenAppIdPair?, AppEventCollection?>).put(accessTokenAppIdPair, collection)
        return collection
    }

    /**
     * Reports through the ResultCallback target, passing the error's string form and its code and
     * no details.
     */
    fun notifyLocationServicesDisabled() {
        val locationServicesDisabled = BridgeError.locationServicesDisabled
        (this.target as ResultCallback).error(locationServicesDisabled.toString(), locationServicesDisabled.code, null)
    }

    fun notifySuccess(success: Boolean) {
        (this.target as ResultCallback).success(success)
    }

    /**
     * Each call returns a new URLConnection from the URL target.
     */
    @Throws(IOException::class)
    fun openConnection(): URLConnection {
        return (this.target as URL).openConnection()
    }

    fun markTrue() {
        (this.target as AtomicBoolean).set(true)
    }

    /**
     * Builds a fresh map keyed by keeper.key, so a duplicate key keeps the last keeper. The result
     * replaces any earlier map for appId instead of merging with it.
     */
    fun putGateKeepers(appId: String, gateKeeperList: ArrayList<GateKeeper>) {
        val map = ConcurrentHashMap<Any, GateKeeper>()
        for (keeper in gateKeeperList) {
            map.put(keeper.key, keeper)
        }
        (this.target as ConcurrentHashMap<String, ConcurrentHashMap<Any, GateKeeper>>).put(appId, map)
    }

    fun registerListener(listener: Listener) {
        val wrapper = ListenerWrapper(listener)
        (this.target as TaskExecutor).execute(TaskRunnable(wrapper, 8))
    }

    /**
     * Only valid when the target is Bytes, as built by fromSecretKey.
     */
    fun size(): Int {
        return (this.target as Bytes).size()
    }

    // Replaces the cached state unless the current one holds newer data or is final.
    fun setState(newState: ValueState) {
        val cell = this.target as MutableStateFlow<Any?>
        var expected: Any?
        var updated: ValueState
        // If another thread changes the value between the read and compareAndSet, the loop rereads
        // it and decides again, so a concurrent newer version is never overwritten.
        do {
            expected = cell.value
            val current = expected as ValueState
            // A data state is replaced only by a strictly newer version. With current version 5, a
            // new version 5 keeps current and a new 6 replaces it. A final state is never
            // replaced here.
            updated = if (current is ErrorState || current == UnsetState.INSTANCE) {
                newState
            } else when (current) {
                is ImmutableState -> if (newState.version <= current.version) current else newState
                is StaleState -> current
                else -> throw NoWhenBranchMatchedException()
            }
        } while (!cell.compareAndSet(expected, updated))
    }

    /**
     * Stores the receiver as the target, which logBreadcrumb then reads.
     */
    override fun setBreadcrumbReceiver(receiver: BreadcrumbReceiver) {
        this.target = receiver
        ApiBindings.getLogger().info("Registered Firebase Analytics event receiver for breadcrumbs", null)
    }

    /**
     * A null target does nothing. An event that cannot be serialized is logged as a warning and
     * dropped. A bundle {x=1} with event "e" records $A$:{"name":"e","parameters":{"x":1}}.
     */
    override fun logBreadcrumb(bundle: Bundle, eventName: String) {
        val receiver = this.target as BreadcrumbReceiver?
        if (receiver != null) {
            try {
                val serialized = serializeEvent(bundle, eventName)
                receiver.sink.record("\$A\$:" + serialized)
            } catch (e: JSONException) {
                ApiBindings.getLogger().warn("Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    override fun encode(contents: String?, format: BarcodeFormat?, width: Int, height: Int): BitMatrix = encode(contents, format, width, height, null)

    /**
     * UPC-A is encoded as EAN-13 with a leading zero, so "12345678901" becomes "012345678901". Any
     * other format, null included, throws IllegalArgumentException.
     */
    override fun encode(contents: String?, format: BarcodeFormat?, width: Int, height: Int, hints: Map<EncodeHintType, *>?): BitMatrix {
        if (format != BarcodeFormat.UPC_A) {
            throw IllegalArgumentException("Can only encode UPC-A, but got " + format.toString())
        }
        return (this.target as EAN13Writer).encode("0" + contents.toString(), BarcodeFormat.EAN_13, width, height, hints)
    }

    /**
     * Passes the bundle unchanged to the AppMeasurementApi target.
     */
    override fun logEvent(bundle: Bundle) {
        (this.target as AppMeasurementApi).logEvent("clx", "_ae", bundle)
    }

    /**
     * When no session can be created, the event is dropped without an error.
     */
    @Synchronized
    fun addEvent(accessTokenAppIdPair: AccessTokenAppIdPair, appEvent: AppEvent) {
        val collection = getOrCreateSession(accessTokenAppIdPair)
        if (collection != null) {
            collection.add(appEvent)
        }
    }

    /**
     * Each key is resolved separately, and all events of a key without a session are dropped.
     */
    @Synchronized
    fun addPersistedEvents(events: PersistedEvents) {
        for ((key, value) in events.entries) {
            val collection = getOrCreateSession(key)
            if (collection != null) {
                for (appEvent in value) {
                    collection.add(appEvent)
                }
            }
        }
    }

    /**
     * Both from-methods hand the platform object to the boundary converter and return its handler.
     */
    fun fromSafeBrowsingResponse(response: SafeBrowsingResponse?): InvocationHandler {
        return (this.target as WebkitToCompatConverterBoundaryInterface).convertSafeBrowsingResponse(response)
    }

    fun fromWebResourceError(e: WebResourceError?): InvocationHandler {
        return (this.target as WebkitToCompatConverterBoundaryInterface).convertWebResourceError(e)
    }

    /**
     * Returns the new value, so a counter at 0 becomes -1.
     */
    fun release(): Int {
        return (this.target as AtomicInteger).decrementAndGet()
    }

    /**
     * Returns a new list, so changing it does not touch the cache. The order follows map
     * iteration, not the stored list. Returns null only when appId was never stored.
     */
    fun getGateKeepers(appId: String): ArrayList<GateKeeper>? {
        val map = (this.target as ConcurrentHashMap<String, ConcurrentHashMap<Any, GateKeeper>>).get(appId)
        if (map != null) {
            val list = ArrayList<GateKeeper>(map.size)
            for (entry in map.entries) {
                list.add(entry.value)
            }
            return list
        }
        return null
    }

    fun getCounter(): Int {
        return (this.target as AtomicInteger).get()
    }

    /**
     * Unlike addEvent, this never creates a session.
     */
    @Synchronized
    fun getSession(accessTokenAppIdPair: AccessTokenAppIdPair): AppEventCollection? {
        return (this.target as HashMap<AccessTokenAppIdPair?, AppEventCollection?>).get(accessTokenAppIdPair)
    }

    fun isSet(): Boolean {
        return (this.target as AtomicBoolean).get()
    }

    /**
     * Returns the old value: a counter at 0 returns 0 and becomes 1.
     */
    fun getAndIncrementCount(): Int {
        return (this.target as AtomicInteger).getAndIncrement()
    }

    fun getState(): ValueState {
        return (this.target as MutableStateFlow<Any?>).value as ValueState
    }

    fun getDelegate(): RealConnectionPool {
        return this.target as RealConnectionPool
    }

    /**
     * Sums all collection sizes while holding the same lock as the adders.
     */
    @Synchronized
    fun getTotalSize(): Int {
        var size = 0
        for (collection in (this.target as HashMap<AccessTokenAppIdPair, AppEventCollection>).values) {
            size = size + collection.size()
        }
        return size
    }

    fun getStateFlow(): MutableStateFlow<Any?> {
        return this.target as MutableStateFlow<Any?>
    }

    /**
     * For example, 411x891 dp gives 3 and 320 dp wide gives 2. A width of 550, or 490 with height
     * 900, gives 4. Any width over 600, or a smallest width over 600, gives 5.
     */
    fun getScreenSizeClass(): Int {
        val config = (this.target as Context).resources.getConfiguration()
        val wDp = config.screenWidthDp
        val hDp = config.screenHeightDp
        return if (config.smallestScreenWidthDp <= 600 && wDp <= 600 && (wDp <= 960 || hDp <= 720) && (wDp <= 720 || hDp <= 960)) {
            if (wDp < 500 && (wDp <= 640 || hDp <= 480) && (wDp <= 480 || hDp <= 640)) {
                if (wDp >= 360) 3 else 2
            } else {
                4
            }
        } else {
            5
        }
    }

    fun increment(): Int {
        return (this.target as AtomicInteger).incrementAndGet()
    }

    /**
     * Returns the map's live key set, so it reflects later additions rather than a snapshot.
     */
    @Synchronized
    fun getKeys(): Set<AccessTokenAppIdPair> {
        return (this.target as HashMap<AccessTokenAppIdPair, AppEventCollection>).keys
    }

    /**
     * These reverse the from-methods and cast the converter's result to the platform type.
     */
    fun toSafeBrowsingResponse(handler: InvocationHandler?): SafeBrowsingResponse {
        return (this.target as WebkitToCompatConverterBoundaryInterface).convertSafeBrowsingResponse(handler) as SafeBrowsingResponse
    }

    fun toWebResourceError(handler: InvocationHandler?): WebResourceError {
        return (this.target as WebkitToCompatConverterBoundaryInterface).convertWebResourceError(handler) as WebResourceError
    }

    /**
     * Integer division drops the odd pixel: 1081 gives 540.
     */
    fun getHalfWidth(): Int {
        return (this.target as Context).resources.displayMetrics.widthPixels / 2
    }

    override fun toString(): String {
        return when (this.mode) {
            13 -> (this.target as URL).toString()
            14 -> (this.target as Field).toString()
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Builds {"name": type, "parameters": {...}} from every bundle key. JSONObject.put throws
         * JSONException for values it rejects, such as non-finite doubles.
         */
        private fun serializeEvent(data: Bundle, type: String): String {
            val entry = JSONObject()
            val value = JSONObject()
            for (key in data.keySet()) {
                value.put(key, data.get(key))
            }
            entry.put("name", type)
            entry.put("parameters", value)
            return entry.toString()
        }

        @JvmStatic
        fun fromSecretKey(secretKey: ByteArray, access: SecretKeyAccess?): BridgeHolder {
            // access is only checked for null. Mode 9 then holds the decoded key that size
            // reads.
            if (access == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            // Bytes.copyFrom copies the array, so later changes to secretKey do not reach the
            // holder.
            return BridgeHolder(Bytes.copyFrom(secretKey), 9)
        }
    }
}
