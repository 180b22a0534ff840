/*
 * Exposes, as a constant, the app-specific permission name used for JPush messages.
 */
package com.ixneren.wrstudent;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.ixneren.wrstudent.permission.JPUSH_MESSAGE";
  }
}
