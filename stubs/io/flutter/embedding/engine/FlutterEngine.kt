// Stand-in for Flutter's FlutterEngine: its dartExecutor is the messenger that channels use.
package io.flutter.embedding.engine

import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine {
    val dartExecutor = BinaryMessenger()
}
