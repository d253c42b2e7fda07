/*
 * Lets the user choose invite recipients in one of two ways, picked by the intent's inviteType
 * extra. Type 0 lists contacts with email addresses, filtered by a group spinner and typed text;
 * type 1 shows an address box with contact completion. In the list flow, taps toggle contact ids
 * in selectedIds, and Send either starts a worker that loads details or, once confirmedContacts is
 * filled, shows a checkable confirmation dialog whose positive button sends the checked emails.
 * Both flows end in sendInvites, which posts an InviteTask to the EventBus. Group-flow state,
 * including a pending confirmation, is saved and restored across recreation.
 */
package com.google.googlenav.android.friend;

import com.google.android.apps.maps.R;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.Groups;
import android.provider.Contacts.People;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.strings.ResourceStrings;

import com.google.googlenav.android.friend.contacts.ContactsAccessor;
import com.google.googlenav.ui.android.DialogHelper;

import app.net.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class InviteActivity extends ListActivity
    implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
      DialogInterface.OnMultiChoiceClickListener, View.OnClickListener,
      AdapterView.OnItemClickListener {
  /**
   * Columns of the group cursor behind the spinner; NAME_PROJECTION and NAME_VIEW_IDS show each
   * group's name in text1.
   */
  private static final String[] GROUP_PROJECTION =
      new String[] {Contacts.Groups._ID, Contacts.Groups.SYSTEM_ID,
                    Contacts.Groups.NAME, Contacts.Groups.NOTES};
  private static final String[] NAME_PROJECTION = new String[] {Contacts.Groups.NAME};
  private static final int[] NAME_VIEW_IDS = new int[] { android.R.id.text1 };
  /**
   * Read by index in loadContactInfo: column 2 is the display name and column 3 the phone number.
   */
  private static final String[] PHONE_PROJECTION =
      new String[] {People._ID, People.PRIMARY_PHONE_ID, People.DISPLAY_NAME, People.NUMBER};
  /**
   * Same layout as PHONE_PROJECTION, with the email address in column 3.
   */
  private static final String[] EMAIL_PROJECTION = new String[] {
    People._ID, People.PRIMARY_EMAIL_ID, People.DISPLAY_NAME, ContactMethods.DATA};
  /**
   * _ID must stay first, since onItemClick reads the contact id as column 0 of a clicked row.
   */
  static final String[] CONTACT_PROJECTION =
      new String[] {People._ID, People.DISPLAY_NAME, People.NUMBER,
                    People.TYPE, People.LABEL, People.STARRED,
                    People.PRIMARY_PHONE_ID, People.PRIMARY_EMAIL_ID};
  static final String[] ID_PROJECTION = new String[] {People._ID};
  /**
   * Read from the intent in onCreate: 0 picks contacts from a list and 1 takes typed addresses.
   * The group-only fields are set up only for 0.
   */
  int inviteType;
  static final int[] NO_IDS = new int[0];
  // 0 while picking from contacts, 1 while typing addresses
  private int mode;
  /**
   * Maps row positions to ContactEntry objects. onRestoreInstanceState fills keys 0 to n-1, and
   * the dialog's multi-choice callback looks entries up by index. Null means no confirmation is
   * pending, so the next Send loads the details again.
   */
  HashMap confirmedContacts;
  Handler resultHandler;
  private CharSequence constraint;
  Uri currentUri;
  ListAdapter adapter;
  private EditText recipientsView;
  /**
   * Parallel to checkedStates; both are filled in the map's value order.
   */
  String[] names;
  boolean[] checkedStates;

  /**
   * Both URIs are set together by one of the three setters and read by applyConstraint, so a new
   * group takes effect on the next queryContacts.
   */
  private Uri groupFilterUri;
  private Uri groupUri;

  /**
   * Ids of the contacts selected for inviting.
   */
  HashSet selectedIds;

  ContactSelection selection;
  LayoutInflater inflater;
  private ContactQueryHandler queryHandler;
  ContactListAdapter emailAdapter;
  ContactListAdapter contactsAdapter;

  private AlertDialog confirmDialog;

  /**
   * Picks the URI for the next query. Example: "ann b" becomes the filter URI plus "ann%20b",
   * while null or empty text uses the unfiltered group URI.
   */
  private void applyConstraint(final CharSequence constraintIn) {
    constraint = constraintIn;
    if (!TextUtils.isEmpty(constraint)) {
      String encodedText = Uri.encode(constraint.toString());
      currentUri = Uri.withAppendedPath(groupFilterUri, encodedText);
    } else {
      currentUri = groupUri;
    }
  }

  /**
   * Builds member URIs for the group with this system id; no query runs until queryContacts.
   */
  final void setGroupSystemId(final String systemId) {
    groupFilterUri = Uri.parse("content://contacts/groups/system_id/" + systemId + "/members"
        + "/filter/");
    groupUri = Uri.parse("content://contacts/groups/system_id/" + systemId + "/members");
  }

  final void setGroupName(final String groupName) {
    groupFilterUri = Uri.parse("content://contacts/groups/name/" + groupName + "/members"
        + "/filter/");
    groupUri = Uri.parse("content://contacts/groups/name/" + groupName + "/members");
  }

  final void setPeopleUris() {
    groupFilterUri = People.CONTENT_FILTER_URI;
    groupUri = People.CONTENT_URI;
  }

  /**
   * Writes the set as a SQL list, for example {3, 7} as "(3,7)" and an empty set as "()". Ids go
   * into the SQL text as they are.
   */
  private static void appendIdList(StringBuilder selectionBuilder, Set set) {
    selectionBuilder.append('(');
    Iterator iter = set.iterator();
    while (iter.hasNext()) {
      selectionBuilder.append(iter.next());
      if (iter.hasNext()) {
        selectionBuilder.append(',');
      }
    }
    selectionBuilder.append(')');
  }

  /**
   * Example: ids {3, 7} give the People.PRIMARY_EMAIL_ID column "is not null AND NOT people._id IN
   * (3,7)", that is, contacts with an email that are not selected.
   */
  static String buildExcludedSelection(final Set ids) {
    StringBuilder selectionBuilder = new StringBuilder();
    // have to have an email address
    selectionBuilder.append(People.PRIMARY_EMAIL_ID + " is not null");
    selectionBuilder.append(" AND NOT ");

    // match no id in the set
    selectionBuilder.append("people").append(".").append(People._ID);
    selectionBuilder.append(" IN ");
    appendIdList(selectionBuilder, ids);

    return selectionBuilder.toString();
  }

  /**
   * Same as buildExcludedSelection without the NOT, so the two queries together cover each contact
   * with an email exactly once.
   */
  private static String buildEmailSelection(final Set ids) {
    StringBuilder selectionBuilder = new StringBuilder();
    // have to have an email address
    selectionBuilder.append(People.PRIMARY_EMAIL_ID + " is not null");
    selectionBuilder.append(" AND ");

    // match any id in the set
    selectionBuilder.append("people").append(".").append(People._ID);
    selectionBuilder.append(" IN ");
    appendIdList(selectionBuilder, ids);

    return selectionBuilder.toString();
  }

  /**
   * Both queries run asynchronously through queryHandler with the same URI and sort order; tokens
   * 0 and 1 tell their results apart when they arrive. Calling applyConstraint first makes a
   * changed group URI take effect.
   */
  final void queryContacts() {
    // reapply the current filter
    applyConstraint(constraint);
    Set ids = selection.getSelectedIds();

    // the first query cursor holds only emails for the selected contacts
    queryHandler.startQuery(0, null, currentUri, CONTACT_PROJECTION, buildEmailSelection(ids),
        null, "display_name COLLATE NOCASE ASC");
    // the second query cursor holds only emails for the remaining contacts
    queryHandler.startQuery(1, null, currentUri, CONTACT_PROJECTION, buildExcludedSelection(ids),
        null,  "display_name COLLATE NOCASE ASC");
  }

  /**
   * With nothing selected this only shows a toast; otherwise it moves on to the confirmation step.
   */
  private void onInviteWithSelection() {
    if (selectedIds.isEmpty()) {
      Toast.makeText(this, ResourceStrings.getString(41),
          Toast.LENGTH_LONG).show();
    } else {
      loadNumbersAndEmails();
    }
  }

  /**
   * Takes one of two paths. With no confirmation data, NumberLoaderTask runs on a named background
   * thread. With data present, each entry's name and checked flag are copied into arrays in the
   * map's value order, the same order showConfirmDialog uses for its rows, so index i matches on
   * both sides.
   */
  void loadNumbersAndEmails() {
    if (!selectedIds.isEmpty()) {
      if (confirmedContacts == null) {
        // dispatch this off the UI thread
        Thread worker = new Thread(new NumberLoaderTask(this));
        worker.setName("FriendFinder.LoadingNumbersAndEmails");
        worker.start();
      } else {
        names = new String[confirmedContacts.size()];
        checkedStates = new boolean[confirmedContacts.size()];
        int j = 0;
        for (Iterator iter = confirmedContacts.values().iterator(); iter.hasNext();) {
          ContactEntry entry = (ContactEntry) iter.next();
          names[j] = entry.name;
          checkedStates[j] = entry.checked;
          j++;
        }
        showConfirmDialog(names, checkedStates);
      }
    }
  }

  /**
   * Looks up one contact by id, preferring its email row and falling back to its phone row when
   * the email query yields no name. With no name found, the last fallback read becomes the name:
   * the number if a phone row was found, else the email. Returns null when neither a name nor a
   * fallback exists. The id is placed into the SQL text as it is.
   */
  ContactEntry loadContactInfo(final String id) {
    Cursor cursor = null;
    String number = null;
    String email = null;
    String name = null;
    // shown in place of a missing name
    String fallbackName = null;
    try {
      ContentResolver cr = getContentResolver();

      cursor = cr.query(
          ContactMethods.CONTENT_EMAIL_URI, EMAIL_PROJECTION,
          People.PRIMARY_EMAIL_ID + " IS NOT NULL AND " + ContactMethods.PERSON_ID +
          " = " + id, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          name = cursor.getString(2);
          email = cursor.getString(3);
          fallbackName = email;
        }
        cursor.close();
      }

      // Also reached when an email row had no name; a phone row found then replaces the fallback
      // with its number.
      if (name == null) {
        cursor = cr.query(
            People.CONTENT_URI, PHONE_PROJECTION,
            People.PRIMARY_PHONE_ID + " IS NOT NULL AND " + "people" + "."
            + People._ID + " = " + id, null, null);

        if (cursor != null && cursor.moveToFirst()) {
          name = cursor.getString(2);
          number = cursor.getString(3);
          fallbackName = number;
        }
      }
    } finally {
      // Closes whichever cursor was opened last.
      if (cursor != null) {
        cursor.close();
      }
    }
    ContactEntry entry = null;
    if (!(TextUtils.isEmpty(name) && TextUtils.isEmpty(fallbackName))) {
      if (TextUtils.isEmpty(name)) {
        name = fallbackName;
      }
      entry = new ContactEntry(id, name, email, number);
    }
    return entry;
  }

  /**
   * Builds a multi-choice list from confirmedContacts in value order, sets each row's check from
   * checked[i], and shows it in a dialog whose buttons and cancel come back to this activity.
   */
  private void showConfirmDialog(final String[] namesIn, final boolean[] checked) {
    ConfirmListAdapter adapter =
        new ConfirmListAdapter(this, this, R.layout.invite_confirm_item,
            2131558416, (ContactEntry[]) confirmedContacts.values()
            .toArray(new ContactEntry[confirmedContacts.size()]));
    ListView listView = (ListView) inflater.inflate(R.layout.invite_confirm_view, null);
    listView.setAdapter(adapter);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    listView.setOnItemClickListener(this);
    // Each row starts with its given checked state. entry.checked changes only through item clicks.
    for (int i = 0; i < listView.getCount(); ++i) {
      listView.setItemChecked(i, checked[i]);
    }
    confirmDialog =
        new AlertDialog.Builder(this)
            .setTitle(ResourceStrings.getString(59))
            .setView(listView)
            .setPositiveButton(ResourceStrings.getString(60),
                                                        this)
            .setNegativeButton(ResourceStrings.getString(40),
                                                         this).setOnCancelListener(this).create();
    DialogHelper.showSafely(confirmDialog);
    // Clears the padding of the list's container so the list fills the dialog body; nothing
    // changes when the list has no parent view.
    if (listView != null) {
      ViewParent parent = listView.getParent();
      if (parent != null && parent instanceof View) {
        View parentView = (View) parent;
        parentView.setPadding(0, 0, 0, 0);
      }
    }
  }

  @Override
  public void onCancel(final DialogInterface dialog) {
    // Discarding the data makes the next Send load it afresh.
    confirmedContacts = null;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int button) {
    if (button == DialogInterface.BUTTON_POSITIVE) {
      if (mode == 0) {
        if (confirmedContacts != null) {
          Iterator it = confirmedContacts.values().iterator();
          // The field is cleared before sending, so a later Send reloads the details; the iterator
          // still walks the values already taken.
          confirmedContacts = null;
          addSelectedContacts(it);
        }
      } else {
        // In typed-address mode the whole box text goes out as one recipient string, without
        // splitting.
        Vector addresses = new Vector();
        addresses.add(recipientsView.getText().toString());
        sendInvites(addresses);
      }
    } else if (button == DialogInterface.BUTTON_NEGATIVE) {
      confirmedContacts = null;
    }
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
    // which is boxed to an Integer key, so this relies on the map being keyed by row index.
    ContactEntry check = (ContactEntry) confirmedContacts.get(which);
    setContactChecked(isChecked, check);
  }

  @Override
  public void onClick(final View view) {
    if (R.id.send == view.getId()) {
      if (inviteType == 0) {
        onInviteWithSelection();
      } else if (inviteType == 1) {
        inviteTypedAddresses();
      }
    }
  }

  /**
   * Only checked entries count. Example: two checked entries, one with an email and one with only
   * a number, give count 2 and one address sent. With none checked, the lists are queried again
   * and a toast is shown.
   */
  private void addSelectedContacts(final Iterator it) {
    Vector addresses = new Vector();
    int count = 0;
    while (it.hasNext()) {
      ContactEntry entry = (ContactEntry) it.next();
      if (entry.checked) {
        if (entry.email != null) {
          addresses.add(entry.email);
        } else if (entry.number != null) {
          // entries with only a phone number are counted but not invited
        }
        ++count;
      }
    }
    if (count > 0) {
      sendInvites(addresses);
    } else {
      queryContacts();
      Toast.makeText(this,
          ResourceStrings.getString(41),
          Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.invite_friends);

    selection = new ContactSelection(this);
    // Must be set before setupContactsMode, which hands it to the completion adapter.
    contactsAccessor = ContactsAccessor.getInstance();

    TextView content = (TextView) findViewById(android.R.id.empty);

    content.setText(ResourceStrings.getString(37));
    resultHandler = new ResultHandler(this);

    // A missing extra means the list flow.
    inviteType = getIntent().getIntExtra("inviteType", 0);
    if (inviteType == 0) {   // invite existing contacts
      setTitle(ResourceStrings.getString(28));
      setupGroupMode();
    } else if (inviteType == 1) { // invite typed addresses
      setTitle(ResourceStrings.getString(33));
      setupContactsMode();
    }
    TextView send = (TextView) findViewById(R.id.send);

    send.setText(ResourceStrings.getString(28));
    send.setOnClickListener(this);
  }

  private ContactsAccessor contactsAccessor;

  @Override
  public void onItemClick(final AdapterView parent, final View view, final int position,
                          final long id) {
    // Items are Cursor rows from the contact list or ContactEntry objects from the confirmation
    // dialog list, since this listener serves both.
    Object item = parent.getItemAtPosition(position);
    if (item instanceof Cursor) {
      // this means that we're on the query mode and
      // so, individual clicks on the list count as selections
      Cursor cursor = (Cursor) item;
      // Column 0 is People._ID per CONTACT_PROJECTION; clicking a selected contact deselects it.
      String contactId = cursor.getString(0);
      if (selectedIds.contains(contactId)) {
        selectedIds.remove(contactId);
      } else {
        selectedIds.add(contactId);
      }
      ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
      // Stop any active filter so the item will not
      // be filtered out the next time the list gets filtered.
      ListView lv = getListView();
      lv.clearTextFilter();

    } else {
      ContactEntry entry = (ContactEntry) item;
      // The list's own checked state for the row becomes the entry's state.
      setContactChecked(((ListView) parent).isItemChecked(position), entry);
    }
  }

  /**
   * Keeps entry.checked and selectedIds in step.
   */
  private void setContactChecked(final boolean checkedValue, final ContactEntry entry) {
    entry.checked = checkedValue;
    if (entry.checked) {
      selectedIds.add(entry.id);
    } else {
      selectedIds.remove(entry.id);
    }
  }

  /**
   * Used for typed addresses. selectedIds, queryHandler and inflater stay null here, which is why
   * the state and resume code checks inviteType first.
   */
  private void setupContactsMode() {
    View view = findViewById(R.id.full_contacts);
    view.setVisibility(View.VISIBLE);

    MultiAutoCompleteTextView autoCompleteTextView =
        (MultiAutoCompleteTextView) findViewById(R.id.tags);
    autoCompleteTextView.setVisibility(View.VISIBLE);
    autoCompleteTextView.setAdapter(new ContactAutoCompleteAdapter(this, contactsAccessor));
    // Splits the box text at commas, so completion works per address.
    autoCompleteTextView.setTokenizer(new Rfc822Tokenizer());
    autoCompleteTextView.setOnEditorActionListener(new RecipientEditorListener(this));
    recipientsView = autoCompleteTextView;
    // Makes the dialog's positive button send the box text.
    mode = 1;
  }

  /**
   * Group flow: shows the group spinner and filter box and turns on the list's text filter. The
   * spinner's groups come from a managed query wrapped in GroupCursor, and its selection listener
   * is installed before the first entry is selected.
   */
  private void setupGroupMode() {
    Spinner spinner = (Spinner) findViewById(R.id.selectedType);
    spinner.setVisibility(View.VISIBLE);
    spinner.setPrompt(ResourceStrings.getString(31));
    findViewById(R.id.filter_edit).setVisibility(View.VISIBLE);
    inflater = LayoutInflater.from(this);
    selectedIds = new HashSet();
    queryHandler = new ContactQueryHandler(this, getContentResolver());

    ListView lv = getListView();
    lv.setTextFilterEnabled(true);
    lv.setOnItemClickListener(this);

    Spinner spin = (Spinner) findViewById(R.id.selectedType);
    Cursor cursor = managedQuery(Groups.CONTENT_URI, GROUP_PROJECTION, null, null, null);
    GroupCursor result = new GroupCursor(this, cursor);
    SimpleCursorAdapter adapterStart =
        new GroupSpinnerAdapter(this, this, android.R.layout.simple_spinner_item, result,
                                NAME_PROJECTION, NAME_VIEW_IDS);
    adapterStart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spin.setAdapter(adapterStart);
    spin.setOnItemSelectedListener(new GroupSelectedListener(this));
    spin.setSelection(0);
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    if (inviteType == 0) {
      outState.putInt("currentMode", mode);
      // Contact ids are saved as strings. A pending confirmation is saved as parcelable entries
      // and its dialog dismissed, to be rebuilt on restore.
      String[] checked = new String[selectedIds.size()];
      selectedIds.toArray(checked);

      outState.putStringArray("checked", checked);
      if (constraint != null) {
        outState.putString("constraint", constraint.toString());
      }
      outState.putParcelable("groupUri", groupUri);
      outState.putParcelable("groupFilterUri", groupFilterUri);

      if (confirmedContacts != null) {
        ContactEntry[] entries = new ContactEntry[confirmedContacts.size()];
        confirmedContacts.values().toArray(entries);
        outState.putParcelableArray("confirmChecked", entries);
        // the dialog is rebuilt when the state is restored
        DialogHelper.dismissSafely(confirmDialog);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (inviteType == 0) {
      mode = savedInstanceState.getInt("currentMode");
      String[] savedIds = savedInstanceState.getStringArray("checked");
      // Ids are added to the set that setupGroupMode already created in onCreate.
      for (int i = 0; i < savedIds.length; i++) {
        selectedIds.add(savedIds[i]);
      }
      constraint = savedInstanceState.getString("constraint");
      groupUri = (Uri) savedInstanceState.getParcelable("groupUri");
      groupFilterUri = (Uri) savedInstanceState.getParcelable("groupFilterUri");
      ContactEntry[] confirmed =
          (ContactEntry[]) savedInstanceState.getParcelableArray("confirmChecked");
      if (confirmed != null) {
        confirmedContacts = new HashMap();
        for (int i = 0; i < confirmed.length; i++) {
          // Keys 0 to n-1 match the indexes the multi-choice callback looks up.
          confirmedContacts.put(i, confirmed[i]);
        }
        // With the map present, this shows the dialog again directly, as long as selectedIds is
        // not empty.
        loadNumbersAndEmails();
      }
    }
  }

  final void inviteTypedAddresses() {
    // Example: "Ann <a@x>, b@y" gives two tokens, and getAddress keeps only "a@x" and "b@y",
    // dropping the names.
    Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(recipientsView.getText().toString());
    if (tokens == null || tokens.length == 0) {
      Toast.makeText(this, ResourceStrings.getString(22),
          Toast.LENGTH_LONG).show();
    } else {

      int size = tokens.length;
      String[] recipientList = new String[size];
      for (int i = 0; i < recipientList.length; ++i) {
        recipientList[i] = tokens[i].getAddress();
      }
      if (recipientList.length == 0) {
        Toast.makeText(this,
            ResourceStrings.getString(22),
            Toast.LENGTH_LONG).show();
      } else {
        Vector recipients = new Vector(recipientList.length);
        for (String recipient : recipientList) {
          recipients.add(recipient);
        }
        sendInvites(recipients);
      }
    }
  }

  /**
   * Hands the recipients to an InviteTask posted on the EventBus, then sends message 0 to
   * resultHandler.
   */
  private void sendInvites(Vector recipients) {
    InviteTask inviter =
        new InviteTask(this, null, recipients, null, null, null, null, null, null, null);

    EventBus.getInstance().post(inviter);
    resultHandler.sendEmptyMessage(0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (inviteType == 0) {
      // A restored constraint goes back into the list's text filter instead of querying here;
      // otherwise both contact queries run now.
      if (constraint != null) {
        getListView().setFilterText(constraint.toString());
      } else {
        queryContacts();
      }
    }
  }
}
