/*
 * Value object pairing an upload item class with a time in milliseconds, the same two values
 * cancelUploadsOfType filters by. equals, hashCode and toString all cover both fields.
 */
package net.evvotec.sync.services.upload;

import java.util.Objects;

import kotlin.jvm.internal.ClassReference;
import kotlin.reflect.KClass;

public final class TypeBeforeFilter implements UploadingItem
{
    /**
     * kclass must not be null, because hashCode calls kclass.hashCode() directly; a ClassReference
     * is accepted and stored as the KClass it implements.
     */
    public TypeBeforeFilter(final ClassReference kclass, final long beforeTimeInMillis) {
        this.kclass = kclass;
        this.beforeTimeInMillis = beforeTimeInMillis;
    }

    public final long getBeforeTimeInMillis() {
        return this.beforeTimeInMillis;
    }

    public final KClass getKclass() {
        return this.kclass;
    }

    @Override
    public final boolean equals(final Object o) {
        boolean b = true;
        if (this == o) {
            return b;
        }
        if (!(o instanceof TypeBeforeFilter)) {
            return false;
        }
        final TypeBeforeFilter typeBeforeFilter = (TypeBeforeFilter)o;
        if (!Objects.equals(this.kclass, typeBeforeFilter.kclass)) {
            b = false;
        }
        else if (this.beforeTimeInMillis != typeBeforeFilter.beforeTimeInMillis) {
            b = false;
        }
        return b;
    }

    @Override
    public final int hashCode() {
        // The hash is computed in long arithmetic and truncated to int. Example: with a time of 5,
        // Long.hashCode gives 5, so the result is the low 32 bits of kclass.hashCode() * 31 + 5.
        return (int)((long)this.kclass.hashCode() * 31L + Long.valueOf(this.beforeTimeInMillis).hashCode());
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ByType(kclass=");
        sb.append(this.kclass);
        sb.append(", beforeTimeInMillis=");
        sb.append(this.beforeTimeInMillis);
        sb.append(")");
        return sb.toString();
    }

    private final KClass kclass;
    private final long beforeTimeInMillis;
}
