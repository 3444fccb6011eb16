package no.talrebex.bysykkel.ui.profile.edit

/**
 * Enum holding different messages occurring in the Edit Profile screen.
 */
enum class ProfileEditMessage {
  /**
   * Each value needs a branch in ProfileEditFragment.showResultMessage, whose when is exhaustive.
   */
  SUCCESSFULLY_UPDATED,
  SOMETHING_WENT_WRONG_RETRY
}
