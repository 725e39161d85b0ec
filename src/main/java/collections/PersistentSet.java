/*
 * Builds a mutable hash set on the keys of a Kotlin MapBuilder and can then freeze it. Callers
 * fill the set through add and addAll, then call compact, after which the builder is built and
 * further changes are rejected by its mutability check. All set operations read or change the
 * backing map directly.
 */
package collections;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.AbstractMutableSet;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public final class PersistentSet extends AbstractMutableSet implements Serializable {
  /**
   * Shared result of compact for sets that end up empty, wrapping the library's empty builder.
   */
  private static final PersistentSet EMPTY =
      new PersistentSet(kotlin.collections.builders.MapBuilder.Companion.getEmpty$kotlin_stdlib());

  private final kotlin.collections.builders.MapBuilder backing;

  public PersistentSet() {
    // A fresh builder per set; the no-argument form never shares state with another set.
    this(new kotlin.collections.builders.MapBuilder());
  }

  public PersistentSet(kotlin.collections.builders.MapBuilder backing) {
    super();

    Intrinsics.checkNotNull(backing, "backing");

    this.backing = backing;
  }

  @Override
  public final int getSize() {
    return backing.size();
  }

  @Override
  public final boolean add(Object o) {
    // addKey returns an index of zero or more only when the key was new, so a duplicate yields
    // false; for example adding "a" twice gives true, then false.
    return backing.addKey$kotlin_stdlib(o) >= 0;
  }

  @Override
  public final boolean addAll(Collection elements) {
    Intrinsics.checkNotNull(elements, "elements");

    // Runs the mutability check before the inherited loop, so a built set fails before any element
    // is added.
    backing.checkIsMutable$kotlin_stdlib();

    return super.addAll(elements);
  }

  /**
   * Call only after all adds; an empty set then returns the shared EMPTY, so callers must use the
   * return value rather than keep this reference.
   */
  public final PersistentSet compact() {
    // Finishes the backing map; an empty set is replaced by the shared EMPTY instance
    backing.build();

    return getSize() > 0 ? this : EMPTY;
  }

  @Override
  public final void clear() {
    backing.clear();
  }

  @Override
  public final boolean contains(Object o) {
    return backing.containsKey(o);
  }

  @Override
  public final boolean isEmpty() {
    return backing.isEmpty();
  }

  @Override
  public final Iterator iterator() {
    // Iterates the backing map's keys in place, so removals through the iterator change this set.
    return new kotlin.collections.builders.MapBuilder.KeysItr(backing);
  }

  @Override
  public final boolean remove(Object o) {
    return backing.removeKey$kotlin_stdlib(o);
  }

  @Override
  public final boolean removeAll(Collection elements) {
    Intrinsics.checkNotNull(elements, "elements");

    backing.checkIsMutable$kotlin_stdlib();

    // The inherited removal walks the iterator, which removes keys from the backing map one at a
    // time.
    return super.removeAll(elements);
  }

  @Override
  public final boolean retainAll(Collection elements) {
    Intrinsics.checkNotNull(elements, "elements");

    backing.checkIsMutable$kotlin_stdlib();

    return super.retainAll(elements);
  }
}
