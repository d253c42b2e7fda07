/*
 * Steps through a list of friends one page at a time, lets the user pick one of up to four options
 * for each, then sends all answers in a single FriendShareRequest. setFriends stores the vector
 * and listener and opens the screen. onShow loads the rejected-id list stored under
 * "FRIENDS_INVITE_REJECTED", resets paging and shows the first friend. Option commands only set
 * choice; command 501 records an ItemRef of friend and choice, then shows the next page or, after
 * the last, submits. Back removes the previous answer, and onHide writes the rejected list back to
 * storage.
 */
package app.ui;

import app.core.AppContext;
import app.factory.ComponentFactory;
import app.input.KeyPress;
import app.input.MenuItem2;
import app.input.MotionSample;
import app.mapview.ItemKey;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.MenuItems;
import app.mapview.Styles;
import app.strings.ResourceStrings;
import app.common.LongList;
import dialog.ButtonBar;
import dialog.ContentPane;
import app.dialog.DialogModel;
import friends.Friend;
import friends.FriendShareRequest;
import net.Network;
import options.ScreenOptions;
import html.TextUtil;

import java.io.IOException;
import java.util.Vector;

public class FriendsInviteScreen extends Screen {

    /**
     * Friend objects shown in order, one page each; replaced by an empty vector when the screen
     * hides.
     */
    private Vector friends;
    private ItemsListener listener;
    /**
     * Ids of friends for whom option 2 was submitted; a friend in this list gets an extra option
     * on its page. Loaded in onShow and written back in onHide.
     */
    private LongList rejectedStore;
    /**
     * Option chosen on the current page: 0 for command 330, 1 for 331, 2 for 502 and 3 for 332. It
     * is reset to 0 for each page, so confirming without picking records option 0.
     */
    private int choice;

    /**
     * One ItemRef per confirmed friend, in page order. While paging, its size equals index,
     * because 501 appends before incrementing and going back truncates to the new index.
     */
    private Vector answers;

    /**
     * Index within friends of the friend the screen is currently showing.
     */
    private int index;

    protected FriendsInviteScreen(final ScreenController controller, ScreenOptions dialog) {
        super(controller, dialog);

    }
    
    @Override
    public int handleKey(final KeyPress kevent) {
        int action;
        // Key codes 5 and 8 both step back; every other key goes to the view and 3 is returned.
        switch (kevent.getKeyCode()) {
        case 5:
        case 8:
            action = goBackOrExit();
            break;
        default:
            view.handleKey(kevent);
            action = 3;
        }
        return action;
    }

    private void addOption(final String labelId, final int action,
        final Vector optionsList) {
        optionsList.addElement(new MenuItemBuilder().setLabel(
            ItemKey
                .create(labelId, Styles.OPTION))
            .setCommand(action).build());
    }

    /**
     * Example: on the third friend (index 2), back sets index to 1 and trims answers to one entry,
     * dropping the second friend's earlier answer. The second friend is then shown again with
     * choice reset to 0. On the first friend it switches the controller to 1 and returns 1.
     */
    private int goBackOrExit() {
        int action;
        if (index > 0) {
            index--;
            answers.setSize(index);
            advance();
            action = 3;
        } else {
            controller.switchTo(1, (KeyPress) null);
            action = 1;
        }
        return action;
    }

    /**
     * Only rebuilds while active, and keeps the focus index across the new view. The local choice
     * hides the field, so the recorded option is not reset.
     */
    @Override
    public void rebuild() {
        if (isActive()) {
            int choice = 0;
            if (this.view != null) {
                choice = view.getFocusIndex();
            }
            releaseView(view);
            super.onHide();
            showCurrentFriend();
            view.setFocusIndex(choice);
        }
    }

    @Override
    public int handlePointer(final MotionSample pevent) {
        this.view.handlePointer(pevent);
        return 3;
    }

    @Override
    protected void onShow() {
        // A missing entry and bytes that fail to parse both start from an empty list.
        byte[] stream = AppContext.getInstance().getStorage().get(
            "FRIENDS_INVITE_REJECTED");

        if (stream != null) {
            try {
                rejectedStore = LongList.fromBytes(stream);
            } catch (IOException e) {
                this.rejectedStore = new LongList();
            }
        } else {
            this.rejectedStore = new LongList();
        }

        // Paging restarts from the first friend each time the screen is shown.
        this.index = 0;
        this.answers = new Vector();
        showCurrentFriend();
        this.choice = 0;
        view.setFocusIndex(0);
    }

    /**
     * Shows the friend at the current index again.
     */
    private void advance() {
        // The old view is released and the base hide work runs before the page is rebuilt, so the
        // friend at index is shown from a fresh view with option 0.
        releaseView(view);
        super.onHide();

        showCurrentFriend();
        choice = 0;
        view.setFocusIndex(0);
    }

    private void showCurrentFriend() {
        String title;
        // A single friend gets a plain title. Otherwise the position is filled in: index 1 of
        // three friends gives "2" and "3".
        if (friends.size() == 1) {
            title = ResourceStrings
                .getString(349);
        } else {
            title = StringUtil
                .format(
                    ResourceStrings
                        .getString(316),
                    new String[] { "" + (index + 1), "" + friends.size() });
        }
        Friend friend = (Friend) friends.elementAt(index);
        String friendEmail = friend.getEmail();
        MenuItem header = new MenuItemBuilder().setLabel(
            ItemKey.create(
                StringUtil
                    .formatPair(
                        ResourceStrings
                            .getString(318),
                        friendEmail, friend.getDetail()),
                Styles.QUESTION)).build();
        ContentPane content = new ContentPane(header, null);
        Vector items = new Vector();
        addOption(ResourceStrings.getString(320),
            330, items);

        addOption(ResourceStrings.getString(321),
            331, items);

        addOption(ResourceStrings.getString(322),
            502, items);
        // The extra option appears only for friends whose id is in the rejected list.
        if (rejectedStore.contains(friend.getId().longValue())) {
            addOption(ResourceStrings.getString(317),
                332, items);
        }
        // The last page labels its 501 button from a different string than the earlier pages.
        int nextTitleId =
            (index < friends.size() - 1) ? 314
                : 260;
        MenuItem nextButton = new MenuItemBuilder()
		        .setLabel(
		            ItemKey.create(ResourceStrings
		                .getString(nextTitleId), Styles.BUTTON))
		        .setCommand(501).build();
        DialogModel dialog = new DialogModel(12, title,
            content, items,
            new ButtonBar(nextButton, null, null, null), null);
        dialog.scrollable = true;
        dialog.initialFocus = 0;
        view = ComponentFactory.getInstance().createDialog(dialog, this);
    }

    /**
     * Both values are in place before open runs onShow. The vector needs at least one element,
     * since the first page reads element 0.
     */
    public void setFriends(Vector friends, ItemsListener listener) {
        this.friends = friends;
        this.listener = listener;
        open();
    }

    /**
     * Called when everything is collected.
     */
    private void submitAnswers() {
        // Sorts the answers by option into four id lists and adds each answered friend to invited.
        // It also updates the rejected list: options 0 and 1 take the id out, option 2 adds it
        // once, and option 3 leaves it alone. Every recorded answer sets send, so any answer leads
        // to a submitted request and onChosen, while no answers lead to onNoneChosen.
        Vector invited = new Vector();
        LongList invite = new LongList();
        LongList ignore = new LongList();
        LongList alwaysIgnore = new LongList();
        LongList sharedPlaceId = new LongList();
        boolean send = false;

        int count = answers.size();
        for (int i = 0; i < count; i++) {
            ItemRef itemRef = (ItemRef) answers.elementAt(i);
            long id = itemRef.target.getId().longValue();
            switch (itemRef.position) {
            case 0:
                invite.add(id);
                invited.addElement(itemRef.target);
                rejectedStore.remove(id);
                send = true;
                break;
            case 1:
                ignore.add(id);
                invited.addElement(itemRef.target);
                rejectedStore.remove(id);
                send = true;
                break;
            case 2:
                alwaysIgnore.add(id);
                invited.addElement(itemRef.target);
                if (!rejectedStore.contains(id)) {
                    rejectedStore.add(id);
                }
                send = true;
                break;
            case 3:
                sharedPlaceId.add(id);
                invited.addElement(itemRef.target);
                send = true;
                break;
            default:
                break;
            }
        }
        // Send the friend share request.
        if (send) {
            Network.getInstance().submit(
                new FriendShareRequest(invite, null, null, ignore,
                    alwaysIgnore, sharedPlaceId, null, null, requestOwner));
            listener.onChosen(invited);
        } else {
            listener.onNoneChosen();
        }
        // Index returns to 0 and the listener is dropped after reporting.
        index = 0;
        listener = null;
    }

    @Override
    public boolean handleCommand(int command, int operation, Object parameter) {
        boolean handled = false;
        switch (command) {
        case 501:
            // Appends the current friend with the chosen option, then either moves to the next
            // page or, after the last, submits every answer and switches the controller to 1. An
            // index outside the list just closes the screen.
            if (index >= 0 && index < friends.size()) {
                Friend friend = (Friend) friends
                    .elementAt(index);
                answers.addElement(new ItemRef(friend,
                    this.choice));
                index++;
                if (index >= friends.size()) {
                    submitAnswers();
                    controller.switchTo(1, (KeyPress) null);
                } else {
                    advance();
                }
            } else {
                close();
            }
            handled = true;
            break;
        // Option commands only record the choice; the page advances on 501.
        case 331:
            choice = 1;
            handled = true;
            break;
        case 330:
            choice = 0;
            handled = true;
            break;
        case 502:
            choice = 2;
            handled = true;
            break;
        case 332:
            choice = 3;
            handled = true;
            break;
        default:
            break;
        }
        return handled;
    }

    @Override
    protected void onHide() {
        super.onHide();
        answers = null;
        index = 0;
        friends = new Vector();
        // A serialization failure, or a list that was never loaded, leaves the stored bytes
        // unchanged; the list is dropped either way.
        try {
            byte[] bytes = rejectedStore.toBytes();
            AppContext.getInstance().getStorage().put(
                "FRIENDS_INVITE_REJECTED", bytes);
        } catch (NullPointerException e) {
        } catch (IOException e) {
        }
        rejectedStore = null;
    }

    @Override
    public MenuItem2 getRightCommand() {
        return MenuItems.BACK;
    }

    @Override
    public MenuItem2 getLeftCommand() {
        // No left command is offered on these pages.
        return null;
    }

    @Override
    public void onBack() {
        // The action code from goBackOrExit is not passed on here.
        goBackOrExit();
    }

}
