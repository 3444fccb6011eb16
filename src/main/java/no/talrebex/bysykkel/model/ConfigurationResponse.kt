package no.talrebex.bysykkel.model

/**
 * The kill-switch answer of the configuration service: valid is false when this app build must be
 * upgraded.
 */
class ConfigurationResponse {
    var valid: Boolean = false
}
