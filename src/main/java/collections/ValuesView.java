/*
 * Exposes the values of a Kotlin MapBuilder as a mutable collection view backed by the same map.
 * Lookups and removals match on values and act on the map's entries, while adding is refused
 * because a value has no key to go with it.
 */
package collections;

import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.AbstractMutableCollection;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public final class ValuesView extends AbstractMutableCollection {
  private final kotlin.collections.builders.MapBuilder backing;

  public ValuesView(kotlin.collections.builders.MapBuilder backing) {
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
    // There is no key to store a value under, so insertion is refused.
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean addAll(Collection elements) {
    Intrinsics.checkNotNull(elements, "elements");

    throw new UnsupportedOperationException();
  }

  @Override
  public final void clear() {
    backing.clear();
  }

  @Override
  public final boolean contains(Object o) {
    // Matches on values rather than keys, so the answer depends on scanning the map's values.
    return backing.containsValue(o);
  }

  @Override
  public final boolean isEmpty() {
    return backing.isEmpty();
  }

  @Override
  public final Iterator iterator() {
    // Iterates the live map's values; removing through it drops the whole entry.
    return new kotlin.collections.builders.MapBuilder.ValuesItr(backing);
  }

  @Override
  public final boolean remove(Object o) {
    // Removes one entry whose value equals the argument; if several entries hold that value, the
    // others remain.
    return backing.removeValue$kotlin_stdlib(o);
  }

  @Override
  public final boolean removeAll(Collection elements) {
    Intrinsics.checkNotNull(elements, "elements");

    backing.checkIsMutable$kotlin_stdlib();

    // The inherited loop removes each matching value through the iterator, so every entry whose
    // value is in the argument is dropped.
    return super.removeAll(elements);
  }

  @Override
  public final boolean retainAll(Collection elements) {
    Intrinsics.checkNotNull(elements, "elements");

    backing.checkIsMutable$kotlin_stdlib();

    return super.retainAll(elements);
  }
}
