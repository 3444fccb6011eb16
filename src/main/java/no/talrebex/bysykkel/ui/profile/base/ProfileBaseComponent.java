package no.talrebex.bysykkel.ui.profile.base;

public interface ProfileBaseComponent {
  /**
   * ProfileBaseFragment casts O() to this type and passes itself here.
   */
  void injectProfileBaseFragment(AtmCardFragment fragment);
}
