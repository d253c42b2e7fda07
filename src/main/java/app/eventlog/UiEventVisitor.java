/*
 * One visit method per UI event class; each class's accept calls its own.
 */
package app.eventlog;

public interface UiEventVisitor {
	void visitUi(UiEvent event);
	void visitParamPair(UiParamPairEvent event);
	void visitKey(UiKeyEvent event);
	void visitParam(UiParamEvent uiParamEvent);
}
