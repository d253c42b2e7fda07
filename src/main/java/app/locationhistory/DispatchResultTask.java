/*
 * Runnable that replays a finished PhoneNumberRequest to its listener. It calls onText with the
 * phone name when any of name, timestamp or number is set. It calls onBytes when the payload is
 * non-empty.
 */
package app.locationhistory;

final class DispatchResultTask
implements Runnable {
    final PhoneNumberRequest job;

    DispatchResultTask(PhoneNumberRequest phoneNumberRequest) {
        this.job = phoneNumberRequest;
    }

    public void run() {
        if (!(this.job.phoneName == null && this.job.timestamp == null && this.job.phoneNumber == null)) {
            this.job.owner.onText(this.job.phoneName);
        }
        if (!(this.job.payload == null || this.job.payload.length <= 0)) {
            this.job.owner.onBytes(this.job.payload);
        }
    }
}
