package no.talrebex.bysykkel.messages.base

/**
 * The name the stations list screen uses for [BaseFragment].
 */
abstract class BaseContentFragment : BaseFragment()
