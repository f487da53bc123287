// Stand-in for Flutter's method channel: the messenger keeps each channel's handler for the Flutter side.
package io.flutter.plugin.common

class BinaryMessenger {
    val handlers = HashMap<String, MethodChannel.MethodCallHandler>()
}

class MethodCall(val method: String, val arguments: Any?) {

    /**
     * Null arguments throw here; Flutter's MethodCall.argument returns null for them.
     */
    fun <T> argument(key: String): T? = (arguments as Map<String, Any?>)[key] as T?
}

class MethodChannel(val messenger: BinaryMessenger, val name: String) {

    fun setMethodCallHandler(handler: MethodCallHandler) {
        messenger.handlers[name] = handler
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }
}
