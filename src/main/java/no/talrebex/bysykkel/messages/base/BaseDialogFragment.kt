package no.talrebex.bysykkel.messages.base

/**
 * The name the trip and report-damage screens use for [BaseFragment].
 */
abstract class BaseDialogFragment : BaseFragment()
