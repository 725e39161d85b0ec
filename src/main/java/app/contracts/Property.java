package app.contracts;

/**
 * Common supertype of the property contracts in this package.
 */
public interface Property {
}
