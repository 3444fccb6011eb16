/*
 * Names every step the view model can post; OnboardingActivity maps each one to a screen or
 * action.
 */
package no.talrebex.bysykkel.ui.onboarding

enum class OnboardingStep {
    WELCOME,
    MAP_PREVIEW,
    SIGNUP,
    REDEEM_CODE,
    REDEEM_CODE_VALID,
    LOGIN,
    SMS_VERIFICATION,
    USER_ACCOUNT_DEACTIVATED,
    TERMS,
    BEFORE_YOU_PROCEED,
    PAYMENT,
    PRODUCT_OBTAIN_SUCCESS,
    PROFILE_DATA_INPUT,
    MAP_MAIN,
    PRODUCTS
}
