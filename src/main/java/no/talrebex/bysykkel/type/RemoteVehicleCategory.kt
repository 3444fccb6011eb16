package no.talrebex.bysykkel.type

/**
 * The app's model calls the schema's vehicle category enum RemoteVehicleCategory
 * (model/VehicleCategory.kt); the operations name it after the schema type, VehicleCategory2. Both
 * are the one enum.
 */
typealias RemoteVehicleCategory = VehicleCategory2
