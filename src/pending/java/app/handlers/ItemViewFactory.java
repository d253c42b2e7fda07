/*
 * Builds menu items and dialog models for a post feed: buildSearchResult lists every post as a
 * RowEntry, and buildPage shows the selected post followed by all of its comments. Both share
 * buildSummary for text lines and buildFooter for the reply card. Author avatars load through one
 * ThumbnailLoader and photos through a StyleResolver, while the page cache container supplies the
 * footer's link title.
 */
package app.handlers;

import app.core.AppContext;
import core.Comment;
import core.Contact;
import core.FeedEntry;
import core.Post;
import app.model.StringTable;
import app.ui4.TimeFormat;
import app.text.Image;
import image.Container;
import image.ImageRequest;
import image.ThumbnailLoader;
import media.AvatarSource;
import media.ThumbnailSource;
import page.CardEntry;
import page.DataSource;
import app.dialog.DialogModel;
import page.HeaderConfig;
import page.ListConfig;
import page.RowEntry;
import callbacks.MapCallbacks;
import ui.ActionBinder;
import ui.Icons;
import ui.ImageSize;
import app.mapview.ItemKey;
import app.mapview.MenuItem;
import app.mapview.MenuItemBuilder;
import app.mapview.StyleResolver;
import app.mapview.StyleConstants;
import ui.UrlImageRequest;
import html.TextUtil;

import java.util.Vector;

public class ItemViewFactory extends MenuListener {
	/**
	 * Image size requested for photos in list rows, passed through the context's scale; full pages
	 * use MAX_PAGE_SIZE instead.
	 */
	public static final int PAGE_SIZE = AppContext.getInstance().scale(50);
	public static final int MAX_PAGE_SIZE = AppContext.getInstance().scale(200);

	private final Container pageCache;
	private final ThumbnailLoader thumbnailLoader;
	private final StyleResolver avatarLoader;

	private final MapCallbacks downloadQueue;

	public ItemViewFactory(RecordSource s, ThumbnailSource t, AvatarSource a,
			Container container, MapCallbacks queue) {
		this.pageCache = container;
		// A null record source gives the loader null records instead of failing here.
		this.thumbnailLoader = new ThumbnailLoader(t, s != null ? s.getRecords() : null, ImageSize.SMALL);
		this.avatarLoader = new StyleResolver(a);
		this.downloadQueue = queue;
	}

	/**
	 * Header layout: body text, then the author name and place name when known, then how long ago
	 * the post was made.
	 */
	private Vector buildHeader(Post item,
			Contact contact) {
		Vector header = new Vector(4);
		header.addElement(ItemKey.multiLine(item.getText(), StyleConstants.BODY));
		if (contact != null) {
			header.addElement(ItemKey.create(contact.getName(), StyleConstants.SECONDARY, false, true));
		}
		if (item.getPlace() != null && item.getPlace().getName() != null) {
			header.addElement(ItemKey.create(item.getPlace().getName(), StyleConstants.PLACE, false, true));
		}
		header.addElement(ItemKey.create(TimeFormat.formatDuration(System.currentTimeMillis() - item.getTime()), StyleConstants.SECONDARY, true, false));
		return header;
	}

	/**
	 * Two lines: the text in body style when t is true or light body style otherwise, and a footer
	 * that joins author, place (only when l is true) and age with commas.
	 */
	private Vector buildSummary(FeedEntry preview,
			Contact contact,
			boolean t, boolean l) {
		Vector summary = new Vector(2);
		summary.addElement(ItemKey.multiLine(preview.getText(), t ? StyleConstants.BODY : StyleConstants.BODY_LIGHT));
		StringBuffer footer = new StringBuffer();
		if (contact != null) {
			footer.append(contact.getName());
		}
		if (l && preview.getPlace() != null && preview.getPlace().getName() != null) {
			// Separators go only between parts, so the footer reads "author, place, age" with
			// everything present and just "age" with no author and no place.
			if (footer.length() > 0) {
				footer.append(", ");
			}
			footer.append(preview.getPlace().getName());
		}
		if (footer.length() > 0) {
			footer.append(", ");
		}
		footer.append(TimeFormat.formatDuration(System.currentTimeMillis() - preview.getTime()));
		summary.addElement(ItemKey.multiLine(footer.toString(), StyleConstants.SECONDARY));
		return summary;
	}

	/**
	 * One row per post: a non-selectable summary with command 400 and the post index, the author
	 * avatar, an optional photo and a counter of further comments; when the post has any comment,
	 * its latest comment becomes the row's second item.
	 */
	private RowEntry buildItem(int i, DataSource s) {
		Post item = s.getPost(i);
		Vector summary = buildSummary(item, s.getContact(item.getAuthorId()), false, true);
		MenuItemBuilder mb = new MenuItemBuilder().add(summary).setCommand(400).setIndex(i).setSelectable(false);
		mb.add(ActionBinder.bind(new ImageRequest(item.getAuthorId(), ImageSize.SMALL), thumbnailLoader));
		if (item.hasPhoto()) {
			mb.setImage(ActionBinder.bind(new UrlImageRequest(item.getPhoto().getUrl(), PAGE_SIZE), avatarLoader));
		}
		if (item.getCommentCount() > 1) {
			// With 3 comments the counter reads "+2", because the latest one is shown beneath the
			// post.
			mb.setTrailing(ItemKey.of("+"+(item.getCommentCount() - 1), StyleConstants.COUNTER));
		}
		MenuItem m = mb.build();
		MenuItem r = null;
		if (item.getCommentCount() > 0) {
			Comment reply = item.getLatestComment();
			Vector replySummary = buildSummary(reply, s.getContact(reply.getAuthorId()), false, false);
			mb = new MenuItemBuilder().add(replySummary).setSelectable(false);
			mb.add(ActionBinder.bind(new ImageRequest(reply.getAuthorId(), ImageSize.SMALL), thumbnailLoader));
			r = mb.build();
		}
		return new RowEntry(m, r);
	}

	/**
	 * Assembles the reply card. feedback_status 0 picks command 402 for the send item and any
	 * other value 403; more is true only with a data source and either cached content or
	 * includeReply.
	 */
	private CardEntry buildFooter(DataSource s,
			Container container,
			int feedback_status,
			boolean hint,
			boolean canReply,
			boolean includeReply,
			String in_reply_to_id) {
		int view_ref = feedback_status == 0 ? 402 : 403;
		boolean more = s != null && (container.hasContent() || includeReply);
		ItemKey moreMsg = buildTitle(container);
		// canReply chooses between two string-table labels here and for the send button below.
		String sendTxt = StringTable.getString(!canReply ? 876 : 235);
		MenuItem sendHdr = new MenuItemBuilder().add(ItemKey.of(sendTxt, StyleConstants.TITLE)).setCommand(407).setSelectable(false).build();
		MenuItem replyHdr = new MenuItemBuilder().add(ItemKey.of(in_reply_to_id, StyleConstants.BODY)).setCommand(407).setSelectable(false).build();
		// Avatar of the current account, looked up from the id that AccountSetting loads from the
		// callbacks.
		MenuItem msg = new MenuItemBuilder().add(ActionBinder.bind(new ImageRequest(AccountSetting.loadGaiaId(downloadQueue), ImageSize.SMALL), thumbnailLoader)).build();
		MenuItem pdu = new MenuItemBuilder().add(moreMsg).setTrailing(ItemKey.of(StringTable.getString(217), StyleConstants.BODY)).setCommand(411).build();
		// The item holding includeReply as a Boolean exists only when replies are not allowed;
		// otherwise CardEntry receives null in its place.
		MenuItem prog0 = canReply ? null : new MenuItemBuilder().add(new Boolean(includeReply)).setCommand(404).build();
		String sendOr = StringTable.getString(canReply ? 228 : 227);
		MenuItem send = new MenuItemBuilder().add(ItemKey.of(sendOr, StyleConstants.COUNTER)).setCommand(view_ref).build();
		return new CardEntry(msg, sendHdr, replyHdr, pdu, prog0, send, feedback_status, more, "", hint);
	}

	/**
	 * Uses field 3 of the container's message when present and a default string otherwise, so a
	 * null container or message still yields a link title.
	 */
	private ItemKey buildTitle(Container container) {
		String moreMsg = null;
		if (container != null && container.getMessage() != null) {
			moreMsg = container.getMessage().getString(3);
		}
		if (moreMsg == null) {
			moreMsg = StringTable.getString(415);
		}
		return ItemKey.of(moreMsg, StyleConstants.LINK);
	}

	/**
	 * Builds the comment at index i of the selected post as a non-selectable summary with its
	 * author avatar; the place is never shown for comments.
	 */
	private MenuItem buildSubItem(int i, DataSource s) {
		Comment item = s.getSelectedPost().getComment(i);
		Vector summary = buildSummary(item, s.getContact(item.getAuthorId()), false, false);
		MenuItemBuilder mb = new MenuItemBuilder().add(summary).setSelectable(false);
		mb.add(ActionBinder.bind(new ImageRequest(item.getAuthorId(), ImageSize.SMALL), thumbnailLoader));
		return mb.build();
	}

	/**
	 * Requires a selected post. Posts using the header layout get buildHeader, others a body-style
	 * summary; the photo is requested at MAX_PAGE_SIZE, and attachment text is added only when
	 * there is a photo.
	 */
	public DialogModel buildPage(boolean openned,
			DataSource s,
			String in_reply_to_id) {
		Post item = s.getSelectedPost();
		Contact contact = s.getContact(item.getAuthorId());
		Vector header = item.usesHeaderLayout() ? buildHeader(item, contact) : buildSummary(item,
				contact, true, true);
		MenuItemBuilder mb = new MenuItemBuilder().add(header);
		Image[] icons = new Image[] { Icons.DETAIL };
		mb.add(ActionBinder.bind(new ImageRequest(item.getAuthorId(), ImageSize.SMALL), thumbnailLoader));
		if (item.hasPhoto()) {
			mb.setImage(ActionBinder.bind(new UrlImageRequest(item.getPhoto().getUrl(), MAX_PAGE_SIZE), avatarLoader));
			String attachment = s.getAttachmentText();
			if (attachment != null && !TextUtil.isEmpty(attachment)) {
				mb.add(attachment);
			}
		}
		HeaderConfig hdr = new HeaderConfig(mb.build(), null);
		Vector replies = new Vector(item.getCommentCount());
		for (int i = 0, m = item.getCommentCount(); i < m; i++) {
			replies.addElement(buildSubItem(i, s));
		}
		// List type 9 with footer status 1, so the send item gets command 403; includeReply is
		// false, so more depends on cached content alone.
		return new ListConfig(9, null, hdr, replies, icons, buildFooter(
				s, pageCache, 1, openned, true, false, in_reply_to_id), null);
	}

	/**
	 * Lists all posts when the repository has any; otherwise summaries stays null and ListConfig
	 * receives null. canReply picks list type 8 or 10, and footer status 0 gives the send item
	 * command 402.
	 */
	public DialogModel buildSearchResult(boolean canReply,
			DataSource repository, boolean includeReply,
			String text,
			String in_reply_to_id) {
		String title = StringTable.getString(479);
		Vector summaries = null;
		if (repository.hasPosts()) {
			summaries = new Vector(repository.getPostCount());
			for (int i = 0, m = repository.getPostCount(); i < m; i++) {
				summaries.addElement(buildItem(i, repository));
			}
		}
		Image[] icons = new Image[] { Icons.LIST };
		ListConfig config;
		return config = new ListConfig(canReply ? 8 : 10, title, null, summaries, icons,
				buildFooter(repository, pageCache, 0, canReply, false, includeReply, in_reply_to_id), text);
	}
}
