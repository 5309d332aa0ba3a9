/*
 * Holds this package's C2D_MESSAGE permission name as a compile-time constant.
 */
package cn.meltazo.l020;

public final class Manifest {
	public static final class permission {
    public static final String C2D_MESSAGE = "cn.meltazo.l020.permission.C2D_MESSAGE";
}
}
