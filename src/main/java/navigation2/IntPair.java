/*
 * Holds two final int values, fixed once by the constructor.
 */
package navigation2;

class IntPair {
	final int first;
	final int second;
	
	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}
}
