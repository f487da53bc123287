// Stand-ins for FlutterFire's core plugin and plugin registry: each completes a CompletionSource.
package io.flutter.plugins.firebase.core

import com.google.firebase.FirebaseApp

import completion.CompletionSource

class FlutterFirebaseCorePlugin {

    companion object {
        fun d(app: FirebaseApp, source: CompletionSource, plugin: FlutterFirebaseCorePlugin) {
            source.setResult(mapOf("name" to app.name))
        }
    }
}

object FlutterFirebasePluginRegistry {

    fun a(source: CompletionSource) {
        source.setResult(null)
    }
}
