package no.talrebex.bysykkel.core.base

/**
 * The name the profile screens use for [no.talrebex.bysykkel.messages.base.BaseFragment].
 */
abstract class BaseFragment : no.talrebex.bysykkel.messages.base.BaseFragment()
