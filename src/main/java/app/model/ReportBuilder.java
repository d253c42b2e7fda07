/*
 * Gathers optional report fields through chained setters and, on send, builds a report
 * ProtoMessage posted on the EventBus as a ThrottledRequest. Nothing is sent while
 * ThrottledRequest.enabled is false, and setLevel must precede send.
 */
package app.model;

import app.descriptors.DescriptorRegistry;
import app.net.EventBus;
import app.tags.ProtoMessage;
import app.ui4.TimeFormat;
import java.util.Date;

public class ReportBuilder {
	private String title;
	private Integer level;
	private String subtitle;
	private String detail;
	private Boolean flag;
	private Integer typeCode;
	private String extraOne;
	private String extraTwo;
	private String extraThree;
	private ProtoMessage payload;

	public ReportBuilder() {
	}

	public ReportBuilder setCode(int i) {
		typeCode = new Integer(i);
		return this;
	}

	public ReportBuilder setPayload(ProtoMessage r) {
		payload = r;
		return this;
	}

	public ReportBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public ReportBuilder setFlag(boolean own) {
		flag = new Boolean(own);
		return this;
	}

	/**
	 * With no level set this throws NullPointerException once sending is enabled.
	 */
	public void send() {
		if (ThrottledRequest.enabled) {
			boolean throt = true;
			// Levels 5 and 16 are posted unthrottled; all others throttled.
			switch (level.intValue()) {
				case 5:
				case 16:
					throt = false;
			}
			ProtoMessage pstr = new ProtoMessage(DescriptorRegistry.reportDescriptor);
			if (title != null) {
				pstr.setString(5, title);
			}
			if (typeCode != null) {
				pstr.setInt(8, typeCode.intValue());
			}
			if (subtitle != null) {
				pstr.setString(6, subtitle);
			}
			pstr.setInt(1, level.intValue());
			// The duplicate check runs before the time stamp, detail, flag and extras are set, so
			// it sees only level, title, subtitle and code.
			if (!ThrottledRequest.isDuplicate(pstr)) {
				pstr.setMessage(2, TimeFormat.toTimeMessage(new Date()));
				if (detail != null) {
					pstr.setString(3, detail);
				}
				if (flag != null) {
					pstr.setBool(4, flag.booleanValue());
				}
				// The nested field 7 message exists only when an extra or the payload is set; the
				// payload goes in its field 1.
				if (extraOne != null || extraTwo != null || extraThree != null || payload != null) {
					ProtoMessage r = new ProtoMessage(DescriptorRegistry.viewportTextDescriptor);
					pstr.setMessage(7, r);
					if (extraOne != null) {
						r.setString(2, extraOne);
					}
					if (extraTwo != null) {
						r.setString(3, extraTwo);
					}
					if (extraThree != null) {
						r.setString(4, extraThree);
					}
					if (payload != null) {
						r.setMessage(1, payload);
					}
				}
				ThrottledRequest req = new ThrottledRequest(pstr, throt);
				EventBus.getInstance().post(req);
				// Level 2 reports are passed to ThrottledRequest.forget right after posting.
				if (level.intValue() == 0x2) {
					ThrottledRequest.forget(pstr);
				}
			}
		}
	}

	public ReportBuilder setLevel(int level) {
		this.level = new Integer(level);
		return this;
	}

	public ReportBuilder setSubtitle(String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	public ReportBuilder setDetail(String detail) {
		this.detail = detail;
		return this;
	}

	public ReportBuilder setExtraOne(String extras) {
		extraOne = extras;
		return this;
	}

	public ReportBuilder setExtraTwo(String extras) {
		extraTwo = extras;
		return this;
	}

	public ReportBuilder setExtraThree(String title) {
		extraThree = title;
		return this;
	}
}
