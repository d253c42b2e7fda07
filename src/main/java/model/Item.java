package model;

/**
 * An item of the model that the map shows; it is drawn once it is ready to be.
 */
public interface Item {
    public boolean isRenderable();
}
