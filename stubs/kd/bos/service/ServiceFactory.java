// Stand-in for the host platform's service registry: the services the host runs, one instance each.
package kd.bos.service;

import java.util.Map;

import kd.bos.permission.api.GrantedPermissionService;
import kd.bos.permission.api.PermissionService;

public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = Map.of(PermissionService.class, new GrantedPermissionService());

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
