/*
 * Gets and sets double, float and boolean values at position j of an object via the inherited zza,
 * moving doubles and floats as raw 64-bit and 32-bit bit patterns.
 */
package com.google.android.gms.internal.auth;

import sun.misc.Unsafe;

final class zzhh extends zzhi {
    zzhh(Unsafe unsafe) {
        super(unsafe);
    }

    public final double zza(Object obj, long j) {
        return Double.longBitsToDouble(zza.getLong(obj, j));
    }

    public final float zzb(Object obj, long j) {
        return Float.intBitsToFloat(zza.getInt(obj, j));
    }

    /**
     * The zzhj.zza flag chooses between two zzhj helpers for the boolean read, and zzc applies the
     * same choice when writing.
     */
    public final boolean zzf(Object obj, long j) {
        return zzhj.zza ? zzhj.zzq(obj, j) : zzhj.zzr(obj, j);
    }

    public final void zzc(Object obj, long j, boolean z) {
        if (zzhj.zza) {
            zzhj.zzu(obj, j, z);
        } else {
            zzhj.zzv(obj, j, z);
        }
    }

    public final void zzd(Object obj, long j, double d) {
        zza.putLong(obj, j, Double.doubleToLongBits(d));
    }

    public final void zze(Object obj, long j, float f) {
        zza.putInt(obj, j, Float.floatToIntBits(f));
    }
}
