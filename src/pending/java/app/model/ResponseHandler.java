package app.model;

public interface ResponseHandler {
    public void handle(Proto.ProtoMessage m);
}
