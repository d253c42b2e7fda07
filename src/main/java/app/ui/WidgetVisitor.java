/*
 * Single-method callback that is handed one Widget per call.
 */
package app.ui;

public interface WidgetVisitor {
    void visit(Widget widget);
}
