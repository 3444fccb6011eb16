/*
 * Declares an empty public class with no fields or methods.
 */
package no.talrebex.bysykkel;

public class ServiceComponentHolder {}
