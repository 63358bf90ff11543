package unnamed;

/**
 * Empty package-private class with no members or behaviour.
 */
class PrivateAccessToken {
}
