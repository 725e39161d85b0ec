/*
 * Exposes the keys of a Kotlin MapBuilder as a mutable set view with no copy of its own, so every
 * read and removal goes straight to the shared map. The view can shrink the map but never grow it:
 * adding through the view is refused, while clear, remove and the bulk removals change the map
 * itself.
 */
package collections;

import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.AbstractMutableSet;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public final class KeySetView extends AbstractMutableSet {
  private final kotlin.collections.builders.MapBuilder backing;

  public KeySetView(kotlin.collections.builders.MapBuilder backing) {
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
    // A key cannot be added without a value, so the view refuses every insertion.
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean addAll(Collection elements) {
    Intrinsics.checkNotNull(elements, "elements");

    // The argument is null-checked first, so a null collection fails with the null-check error
    // rather than UnsupportedOperationException.
    throw new UnsupportedOperationException();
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
    // The keys iterator reads the live map, so the set's inherited bulk operations that use it see
    // and change the current entries.
    return new kotlin.collections.builders.MapBuilder.KeysItr(backing);
  }

  @Override
  public final boolean remove(Object o) {
    return backing.removeKey$kotlin_stdlib(o);
  }

  @Override
  public final boolean removeAll(Collection elements) {
    Intrinsics.checkNotNull(elements, "elements");

    // Checks that the builder is still mutable before anything else, so a built map rejects the
    // bulk call before any key is touched.
    backing.checkIsMutable$kotlin_stdlib();

    return super.removeAll(elements);
  }

  @Override
  public final boolean retainAll(Collection elements) {
    Intrinsics.checkNotNull(elements, "elements");

    backing.checkIsMutable$kotlin_stdlib();

    return super.retainAll(elements);
  }
}
