package no.talrebex.bysykkel.ui.profile.base;

public interface ProfileBaseComponent {
  /**
   * ProfileBaseFragment casts generatedComponent() to this type and passes itself here.
   */
  void injectProfileBaseFragment(AtmCardFragment fragment);
}
