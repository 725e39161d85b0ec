/*
 * Receives a secret and a certificate name; StructureListAdapter stores one as its pair listener.
 */
package app.ui.lists;

public interface PairCallback {
    void accept(String secret, String certName);
}
