// Stand-in for Firebase's installation service: d gives an installation its id.
package com.google.firebase.installations

import java.util.UUID

class FirebaseInstallations {

    var id: String? = null

    companion object {
        fun d(installations: FirebaseInstallations) {
            if (installations.id == null) installations.id = UUID.randomUUID().toString()
        }
    }
}
