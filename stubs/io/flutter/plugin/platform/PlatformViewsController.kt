// Stand-in for Flutter's PlatformViewsController: c disposes its platform views.
package io.flutter.plugin.platform

import android.view.View

class PlatformViewsController {

    val platformViews = HashMap<Int, View>()

    companion object {
        fun c(controller: PlatformViewsController) {
            controller.platformViews.clear()
        }
    }
}
