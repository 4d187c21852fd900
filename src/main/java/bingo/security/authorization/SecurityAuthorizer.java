/*
 * Decides operation and URL permissions from a user's permission lists, loaded from the auth store
 * once and then cached in the user's state under fixed keys. A URL check first takes the stored
 * URL permissions whose virtual path equals the request path. It keeps those with the longest URL
 * prefix of the request and requires the user to hold any of their operations. When no stored
 * permission names the path, the configured decisions are asked, and the URL is allowed if none
 * applies. Rule lookup returns the rule of the matching permission with the lowest priority value.
 */
package bingo.security.authorization;

import bingo.common.core.utils.StringUtils;
import bingo.security.permission.GenericPermission;
import bingo.security.permission.UrlPermission;
import bingo.security.principal.IUser;
import bingo.security.store.IAuthStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class SecurityAuthorizer implements ISecurityAuthorizer {

    /** 用户的所有权限的变量的名称 */
    private static final String ALL_USER_PERMISSIONS = "Security:AllUserPermissions";
    /**
     * Key for the full URL permission list in the user's state; it is loaded without the user, so
     * every user caches the same store result.
     */
    private static final String ALL_URL_PERMISSIONS = "Security:AllUrlPermissions";

    /**
     * Must be set before the first lookup for a user whose lists are not cached yet.
     */
    protected IAuthStore authStore;
    /**
     * Asked in list order; the setter replaces the whole list.
     */
    protected List<IUrlPermissionDecision> urlPermissionDecisions = new ArrayList<IUrlPermissionDecision>();

    public SecurityAuthorizer() {

    }

    @Override
    public boolean isUserHasPermission(IUser user, String operation) {
        // The operation must not be null, since equals is called on it; one permission with that
        // operation is enough.
        List<GenericPermission> permissions = getAllUserPermissions(user);
        for (GenericPermission p : permissions) {
            if (operation.equals(p.getOperation())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isUserHasPermissionOfUrl(IUser user, String microUrl, String query) {
        // Only permissions whose virtual path equals microUrl exactly; an empty result hands the
        // check to the other decisions.
        List<UrlPermission> permissions = getAllUrlPermissions(user, microUrl);
        List<String> urlPermissions = new ArrayList<String>();
        if (!permissions.isEmpty()) {
            UrlPermission permission = null;
            // Example: microUrl "/a/list" with query "id=1" gives "/a/list?id=1", so a permission
            // URL of "/a/list?id" still matches as a prefix.
            String requestUrl = microUrl + (StringUtils.isEmpty(query) ? "" : "?" + query);

            // 匹配 url 最精确匹配的权限
            for (UrlPermission p : permissions) {
                if (StringUtils.isNotEmpty(p.getUrl()) && requestUrl.startsWith(p.getUrl())) {
                    // This equal-length test must run before the replacement below; in the other
                    // order a permission that just became best would be added twice. Example: URLs
                    // "/a" and "/a/list" both prefix "/a/list?id=1", so only the operation of
                    // "/a/list" is kept. Two "/a/list" entries would keep both operations.
                    if (permission != null && permission.getUrl().length() == p.getUrl().length()) {
                        urlPermissions.add(p.getOperation());
                    }
                    if (permission == null || permission.getUrl().length() < p.getUrl().length()) {
                        permission = p;
                        urlPermissions.clear();
                        urlPermissions.add(p.getOperation());
                    }
                }
            }
            // Empty when every permission on the path has an empty URL or none is a prefix of the
            // request; the URL is then allowed.
            if (!urlPermissions.isEmpty()) {
                return isUserHasPermission(user, urlPermissions);
            } else {
                return true;
            }
        } else {
            return isUserHasPermissionOfUrlByOtherDecision(user, microUrl, query);
        }
    }


    protected boolean isUserHasPermissionOfUrlByOtherDecision(IUser user, String microUrl, String query) {
        boolean hasPermission = false;
        boolean isMatched = false;
        // Decisions that do not match are skipped, and the first matching grant stops the loop.
        // The result is a denial only if some decision matched and none of the matching ones
        // granted.
        for (IUrlPermissionDecision urlPermissionDecision : this.urlPermissionDecisions) {
            if (urlPermissionDecision.isMatched(user, microUrl, query)) {
                isMatched = true;
                hasPermission = urlPermissionDecision.isUserHasPermission(user, microUrl, query);
            }
            if (hasPermission) {
                break;
            }
        }
        if (isMatched) {
            return hasPermission;
        } else {
            return true;
        }
    }

    /**
     * Any one of the operations is enough; each call reads the cached permission list.
     */
    private boolean isUserHasPermission(IUser user, List<String> operations) {
        for (String operation : operations) {
            if (isUserHasPermission(user, operation)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getUserPermissionRule(IUser user, String operation) {

        // The comparator never returns 0, so permissions with equal priority are all kept rather
        // than merged; their relative order then follows insertion order.
        SortedSet<GenericPermission> permissions = new TreeSet<GenericPermission>(new Comparator<GenericPermission>() {
            public int compare(GenericPermission p1, GenericPermission p2) {
                return p1.getPriority() <= p2.getPriority() ? -1 : 1;
            }
        });
        List<GenericPermission> allUserPermissions = getAllUserPermissions(user);
        for (GenericPermission p : allUserPermissions) {
            if (operation.equals(p.getOperation())) {
                permissions.add(p);
            }
        }

        // Null when the user has no permission for the operation. Example: matching priorities 3
        // and 1 give the rule of the priority-1 permission.
        return permissions.isEmpty() ? null : permissions.first().getRule();
    }

    protected List<GenericPermission> getAllUserPermissions(IUser user) {
        // The cast is unchecked, so anything stored under this key in the user's state must be
        // this list type.
        List<GenericPermission> permissions = (List<GenericPermission>) user.getData().get(ALL_USER_PERMISSIONS);
        // Loaded once per user state, so later store changes are not seen until this entry is
        // removed from the user's data.
        if (permissions == null) {
            permissions = getAuthStore().getAllUserPermissions(user);
            user.getData().put(ALL_USER_PERMISSIONS, permissions);
        }
        return permissions;
    }

    protected List<UrlPermission> getAllUrlPermissions(IUser user, String microUrl) {
        List<UrlPermission> permissions = getAllUrlPermissions(user);
        List<UrlPermission> list = new ArrayList<UrlPermission>();
        for (UrlPermission p : permissions) {
            // Permissions with a null virtual path never match.
            if (p.getVirtualPath() != null && p.getVirtualPath().equals(microUrl)) {
                list.add(p);
            }
        }
        return list;
    }

    protected List<UrlPermission> getAllUrlPermissions(IUser user) {
        List<UrlPermission> permissions = (List<UrlPermission>) user.getData().get(ALL_URL_PERMISSIONS);
        if (permissions == null) {
            permissions = getAuthStore().getAllUrlPermissions();
            user.getData().put(ALL_URL_PERMISSIONS, permissions);
        }
        return permissions;
    }


    public IAuthStore getAuthStore() {
        return authStore;
    }

    public void setAuthStore(IAuthStore authStore) {
        this.authStore = authStore;
    }

    public List<IUrlPermissionDecision> getUrlPermissionDecisions() {
        return this.urlPermissionDecisions;
    }

    public void setUrlPermissionDecisions(List<IUrlPermissionDecision> urlPermissionDecisions) {
        this.urlPermissionDecisions = urlPermissionDecisions;
    }

}
