package no.talrebex.bysykkel.messages.base

import androidx.fragment.app.DialogFragment

/**
 * Base of the app's fragments. It is a DialogFragment, because some screens are shown as dialogs
 * (`show(fm, tag)`, `dismiss()`, `onDismiss`); added to a container it behaves as a plain
 * fragment. The other base fragment names are subclasses of this one.
 */
abstract class BaseFragment : DialogFragment()
