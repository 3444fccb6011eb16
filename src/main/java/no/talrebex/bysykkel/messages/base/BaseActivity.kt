package no.talrebex.bysykkel.messages.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities. In onCreate it sets the content view: the layout of
 * [getLayoutResourceId] when that is not 0, otherwise the view of [createContentView] (so a
 * subclass that inflates a binding returns 0 and the binding's root). The other base names
 * (`common.base`, `core.base`) map their own hooks onto these two.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutResourceId(): Int

    abstract fun createContentView(): View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutResourceId = getLayoutResourceId()
        if (layoutResourceId != 0) {
            setContentView(layoutResourceId)
        } else {
            setContentView(createContentView())
        }
    }
}
