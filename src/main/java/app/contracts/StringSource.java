package app.contracts;

import b6.a_2;

/**
 * Property that also implements a_2 and yields its value as a String.
 */
public interface StringSource extends Property, a_2 {
    String get();
}
