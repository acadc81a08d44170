package com.renrevia.infra;

/**
 * A signed in user, as the host shows it.
 */
public interface IUser
{
    String getUserId();

    /**
     * Can differ from getUserId; RoleBasedUser takes it from its principal.
     */
    String getLoginId();

    String getName();

    String getEmailAddress();
}
