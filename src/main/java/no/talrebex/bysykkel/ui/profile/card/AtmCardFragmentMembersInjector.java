package no.talrebex.bysykkel.ui.profile.card;

import no.talrebex.bysykkel.ui.profile.base.AtmCardFragment;
import no.talrebex.bysykkel.ui.profile.base.AtmCardPresenter;
import no.talrebex.bysykkel.ui.profile.base.ProfileBaseFragmentBinder;

/**
 * The members injector the object graph names for {@link AtmCardFragment}; it writes through
 * {@link ProfileBaseFragmentBinder}.
 */
public final class AtmCardFragmentMembersInjector {
  private AtmCardFragmentMembersInjector() {}

  public static void injectPresenter(AtmCardFragment instance, AtmCardPresenter presenter) {
    ProfileBaseFragmentBinder.bindFragmentState(instance, presenter);
  }
}
