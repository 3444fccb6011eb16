package no.talrebex.bysykkel.common.base

import android.view.View

/**
 * [no.talrebex.bysykkel.messages.base.BaseActivity] under the hook names of the error, location
 * consent, main and onboarding screens: the layout comes from [getLayoutId], the root view from
 * [getRootView] (by default [createRootView]).
 */
abstract class BaseActivity : no.talrebex.bysykkel.messages.base.BaseActivity() {

    open fun getLayoutId(): Int = 0

    open fun createRootView(): View? = null

    open fun getRootView(): View? = createRootView()

    override fun getLayoutResourceId(): Int = getLayoutId()

    override fun createContentView(): View = getRootView()!!
}
