package com.brivalin.app;

/**
 * Permissions that need to be explicitly requested from end user.
 */
public final class Manifest {
	/**
	 * c2 dm.
	 */
	public static final class permission {
		/**
		 * Permission name formed from the package name for C2D messages.
		 */
		public static final String C2D_MESSAGE = "com.brivalin.app.permission.C2D_MESSAGE";
	}
}
