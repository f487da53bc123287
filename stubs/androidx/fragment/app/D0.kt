// Stand-ins for androidx.fragment's minified D0 (an operation), e_2 (an effect), n_2 (a transition set), s0.
package androidx.fragment.app

class Fragment {
    var enterTransitionCallback: Any? = null
}

class D0(val c: Fragment) {

    val runningEffects = HashSet<e_2>()
    val isComplete get() = runningEffects.isEmpty()

    fun c(effect: e_2) {
        runningEffects.remove(effect)
    }
}

class EffectInfo(val a: D0)

class e_2(val c: EffectInfo) {
    init {
        c.a.runningEffects.add(this)
    }
}

class n_2(val o: Boolean)

object s0 {
    val a = Any()
}
