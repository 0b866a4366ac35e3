// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be had here.
package com.facebook.login;

/**
 * Empty here; the SDK's LoginResult holds the access token and the granted and declined
 * permissions.
 */
public class LoginResult {
}
