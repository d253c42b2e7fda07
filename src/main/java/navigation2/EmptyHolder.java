/*
 * Declares an empty package-private class with no members of its own.
 */
package navigation2;

class EmptyHolder {}
