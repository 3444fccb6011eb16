package no.talrebex.bysykkel.feature.messages;

/**
 * Injects the members of {@link MessagesFragment}.
 */
public interface MessagesFragmentInjector {
  void injectMessagesFragment(MessagesFragment fragment);
}
