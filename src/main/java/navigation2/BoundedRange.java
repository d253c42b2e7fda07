/*
 * An IconRule that additionally requires the key to lie in 0 through the maximum given at
 * construction; the three-argument constructor passes mirror as false.
 */
package navigation2;

class BoundedRange extends IconRule {

    private final int maximum;

    public BoundedRange(int engine, int key, int value) {
        this(engine, key, value, false);
    }

    public BoundedRange(int engine, int key, int value, boolean mirror) {
        super(12, engine, value, mirror);
        maximum = key;
    }

    @Override
    public boolean matches(int engine, int category, int key) {
        return key >= 0 && key <= maximum
                && super.matches(engine, category, key);
    }

}
