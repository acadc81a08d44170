package com.renrevia.infra;

import java.util.Set;

/**
 * A signed in user with its roles (R_role) and views (V_view).
 */
public interface IRoleBasedUser extends IUser
{
    /**
     * Role names (R_) and view names (V_) share this one set.
     */
    Set<String> getRoles();
}
