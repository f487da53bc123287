/*
 * Keeps the last setResult value; result alone can't tell pending from a null result.
 */
package completion

class CompletionSource {

    var isComplete = false
        private set
    private var value: Any? = null
    val result: Any? get() = value

    fun setResult(value: Any?) {
        this.value = value
        isComplete = true
    }
}
