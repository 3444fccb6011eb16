package no.talrebex.bysykkel.core.base

import android.view.View

/**
 * [no.talrebex.bysykkel.messages.base.BaseActivity] with its hooks as the properties [layoutId]
 * and [rootView] (the profile screen).
 */
abstract class BaseActivity : no.talrebex.bysykkel.messages.base.BaseActivity() {

    abstract val layoutId: Int

    abstract val rootView: View

    override fun getLayoutResourceId(): Int = layoutId

    override fun createContentView(): View = rootView
}
