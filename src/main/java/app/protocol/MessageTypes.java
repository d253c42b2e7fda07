package app.protocol;

import app.descriptors.DescriptorRegistry;
import app.tags.FieldSpec;

/**
 * The message layouts of the account, location and settings requests of app.handlers, by the
 * role they play in each exchange. Most are layouts of the registry: an empty query, a reply with
 * its status at field 1, an error id at 2 and the payload at 3, an envelope with the request at
 * field 1. The few that only these requests use are laid out here.
 */
public class MessageTypes {
    private MessageTypes() {
    }

    /** Account state: an empty query; the reply holds the state at 3 (its subject at 1). */
    public static final FieldSpec ACCOUNT_SETTING_WRITE = DescriptorRegistry.emptyDescriptor;
    public static final FieldSpec ACCOUNT_SETTING_READ = DescriptorRegistry.subjectUpdateDescriptor;
    public static final FieldSpec ACTION_REQUEST = DescriptorRegistry.emptyDescriptor;
    public static final FieldSpec ACTION_RESPONSE = DescriptorRegistry.subjectUpdateDescriptor;

    /** Location report: the point shape at 1, accuracy, source and options after it. */
    public static final FieldSpec LOCATION_REQUEST = DescriptorRegistry.trackDescriptor;
    public static final FieldSpec LOCATION = DescriptorRegistry.shapeDescriptor;
    public static final FieldSpec LAT_LNG = DescriptorRegistry.pointDescriptor;
    public static final FieldSpec LOCATION_RESPONSE = DescriptorRegistry.subjectRequestDescriptor;

    /** Reporting switch: a flag and values at 1 to 3, sent in an envelope. */
    public static final FieldSpec REPORT_REQUEST = DescriptorRegistry.subjectDescriptor;
    public static final FieldSpec REPORT_ENVELOPE = DescriptorRegistry.envelopeDescriptor;
    public static final FieldSpec REPORT_RESPONSE = DescriptorRegistry.envelopeRequestDescriptor;

    /** Acknowledgement: a name, the client version and the time, sent in an envelope. */
    public static final FieldSpec ACK_REQUEST = DescriptorRegistry.nameIdDescriptor;
    public static final FieldSpec ACK_ENVELOPE = DescriptorRegistry.wrapperDescriptor;
    public static final FieldSpec ACK_RESPONSE = DescriptorRegistry.wrapperRequestDescriptor;

    /** Account settings: an empty query; the reply holds the account id under 3. */
    public static final FieldSpec SETTINGS_REQUEST = DescriptorRegistry.emptyDescriptor;
    public static final FieldSpec SETTINGS_RESPONSE = DescriptorRegistry.holderRequestDescriptor;

    /** A page of history: the page limits at 1, sizes at 2, 3 and 5; the reply lists pages at 4. */
    public static final FieldSpec PAGE_SPEC = DescriptorRegistry.numberPairDescriptor;
    public static final FieldSpec PAGED_REQUEST = DescriptorRegistry.pagedRequestDescriptor;
    public static final FieldSpec PAGED_RESPONSE = DescriptorRegistry.idBatchDescriptor;

    /** Item lists: two lists of ids at 1 and 2. */
    public static final FieldSpec ITEM_LIST_REQUEST = DescriptorRegistry.valuePairListDescriptor;
    public static final FieldSpec ITEM_LIST_RESPONSE = DescriptorRegistry.carrierRequestDescriptor;

    /** The forwarded status: an empty query; the reply goes on to the listener. */
    public static final FieldSpec RESPONSE_FORWARDER = DescriptorRegistry.emptyDescriptor;
    public static final FieldSpec RESPONSE_FORWARDER_READ = DescriptorRegistry.parcelRequestDescriptor;

    /** Phone number: number at 2, time at 3, payload at 4, country at 5, verified at 6. */
    public static final FieldSpec PHONE_NUMBER_PAYLOAD = DescriptorRegistry.chunkDescriptor;
    public static final FieldSpec PHONE_NUMBER_REQUEST = DescriptorRegistry.phoneNumberDescriptor;
    public static final FieldSpec PHONE_NUMBER_RESPONSE = DescriptorRegistry.capsuleRequestDescriptor;

    /** A route option: its id and value. */
    public static final FieldSpec ROUTE_OPTION = DescriptorRegistry.parameterDescriptor;

    /** The saved setup wizard: pending flag, session, account ids and the last input. */
    public static final FieldSpec WIZARD_STATE = new FieldSpec()
            .add(536, 1, null)
            .add(540, 2, null)
            .add(1052, 3, null)
            .add(540, 4, null);
}
