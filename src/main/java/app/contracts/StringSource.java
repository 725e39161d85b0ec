/*
 * A Property that is also a no-argument function returning a String.
 */
package app.contracts;

import kotlin.jvm.functions.Function0;

public interface StringSource extends Property, Function0 {
    String get();
}
