/*
 * Two levels a profile banner can take.
 */
package no.talrebex.bysykkel.ui.profile

enum class BannerLevel {
    NORMAL, WARNING
}
