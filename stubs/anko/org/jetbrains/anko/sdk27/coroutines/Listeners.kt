// Stand-in for the Anko library, which the registry does not serve: only the members this app calls.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

/**
 * Runs handler inline, where Anko launches it as a coroutine.
 */
fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { handler(it) }

fun Spinner.onItemSelectedListener(init: ItemSelectedHandlers.() -> Unit) {
    onItemSelectedListener = ItemSelectedHandlers().apply(init)
}

class ItemSelectedHandlers : AdapterView.OnItemSelectedListener {
    private var selected: ((AdapterView<*>?, View?, Int, Long) -> Unit)? = null

    fun onItemSelected(handler: (parent: AdapterView<*>?, view: View?, position: Int, id: Long) -> Unit) {
        selected = handler
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selected?.invoke(parent, view, position, id)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
