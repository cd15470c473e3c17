// Stand-in for AgentWeb's PermissionInterceptor: asked before a page's permission request is handled.
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
