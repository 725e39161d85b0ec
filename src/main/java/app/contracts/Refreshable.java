package app.contracts;

import b6.p_2;

/**
 * Property that also implements p_2 and can be told to refresh.
 */
public interface Refreshable extends Property, p_2 {
    void refresh();
}
