package no.talrebex.bysykkel.common.base

/**
 * The name the location consent and before-you-proceed screens use for
 * [no.talrebex.bysykkel.messages.base.BaseFragment].
 */
abstract class BaseFragment : no.talrebex.bysykkel.messages.base.BaseFragment()
