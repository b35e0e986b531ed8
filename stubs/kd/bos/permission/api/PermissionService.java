// Stand-in for the host platform's permission service.
package kd.bos.permission.api;

public interface PermissionService {
    boolean checkPermission(long userId, String appId, String entityNumber, String permItemId);
}
