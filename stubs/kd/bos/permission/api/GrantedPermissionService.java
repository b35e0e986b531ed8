// Stand-in for the host's permissions: a user holds a permission item on an entity of an app
// once the host granted it; none is granted by default.
package kd.bos.permission.api;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class GrantedPermissionService implements PermissionService {
    private final Set<String> grants = ConcurrentHashMap.newKeySet();

    public void grant(long userId, String appId, String entityNumber, String permItemId) {
        grants.add(String.join("/", String.valueOf(userId), appId, entityNumber, permItemId));
    }

    public void revokeAll() {
        grants.clear();
    }

    @Override
    public boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return grants.contains(String.join("/", String.valueOf(userId), appId, entityNumber, permItemId));
    }
}
