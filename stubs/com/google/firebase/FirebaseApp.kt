// Stand-in for Firebase's FirebaseApp.
package com.google.firebase

class FirebaseApp(val name: String)
