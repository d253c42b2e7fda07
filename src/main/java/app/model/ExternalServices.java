package app.model;


/**
 * Hands messages, mails, calls, contacts, searches and chats to other applications.
 */
public interface ExternalServices extends LoadMode {
    void sendSms(String phone, String body);

    void addContact(String name, String postal, String phone);

    void sendEmail(String[] emails, String subject, String text);

    boolean isNavigationRunning();

    void callPhone(String phone);

    boolean startSearch(String query);

    void hideOverlay();

    void reset();

    void startChat(String url);

    void stopSearch();
}
