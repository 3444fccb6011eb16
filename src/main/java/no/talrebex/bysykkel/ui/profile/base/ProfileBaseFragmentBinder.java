/*
 * Copies a presenter into the fragment's presenter field.
 */
package no.talrebex.bysykkel.ui.profile.base;

public final class ProfileBaseFragmentBinder {
  public static void bindFragmentState(AtmCardFragment fragment, AtmCardPresenter presenter) {
    fragment.presenter = presenter;
  }
}
