/*
 * A Property that is also a two-argument function and offers refresh.
 */
package app.contracts;

import kotlin.jvm.functions.Function2;

public interface Refreshable extends Property, Function2 {
    void refresh();
}
