/*
 * Package-scoped permission name for receiving GCM messages.
 */
package jp.jalravan.moealarm;

public final class Manifest {
  public static final class permission {
            public static final String C2D_MESSAGE="jp.jalravan.moealarm.permission.C2D_MESSAGE";
      }
}
