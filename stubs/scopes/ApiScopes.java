// Stand-in for the client framework's API scopes (the features a call needs).
package scopes;

public final class ApiScopes {
    public static final ApiScopes DEFAULT = new ApiScopes();
}
