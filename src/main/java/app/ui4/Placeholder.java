/*
 * Empty package-private class with no members or behaviour.
 */
package app.ui4;

class Placeholder {
}
