/*
 * Stand-in for the obfuscated a.a.a_2 of an unserved library: a pending permission request handed to
 * the screen that asked for it (the shape of a PermissionsDispatcher PermissionRequest). a() goes on
 * with the request.
 */
package a.a;

public interface a_2 {

    void a();
}
