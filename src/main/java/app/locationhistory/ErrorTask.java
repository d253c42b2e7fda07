/*
 * Runnable that passes its stored error code to the PhoneNumberRequest's listener through onCode.
 */
package app.locationhistory;

final class ErrorTask
implements Runnable {
    final PhoneNumberRequest job;
    final int errorCode;

    ErrorTask(PhoneNumberRequest phoneNumberRequest, int n) {
        this.job = phoneNumberRequest;
        this.errorCode = n;
    }

    public void run() {
        this.job.owner.onCode(this.errorCode);
    }
}
