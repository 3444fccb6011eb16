package no.talrebex.bysykkel.core.base

/**
 * The name the payment screen uses for [no.talrebex.bysykkel.messages.base.BaseFragment]; it is
 * shown as a dialog.
 */
abstract class BaseScreenFragment : no.talrebex.bysykkel.messages.base.BaseFragment()
