/*
 * One located route entry implementing LocationInfo, holding its owning ProtoWrapper, mode,
 * weight, label and point. The mode drives the isPrimary-style tests and, with kindCode, the kind
 * byte; selection and flags can change, the rest is fixed at construction.
 */
package app.model;

import app.geo.GeoPoint;
import html.TextUtil;

public class RouteItem  implements LocationInfo {
	private ProtoWrapper owner;
	private int mode;
	private int weight;
	private String label;
	private int kindCode;
	private int flags;
	/**
	 * Null after construction; hasHandle also needs the owner in state 2.
	 */
	protected ItemGroup handle;
	private boolean selected = false;
	private GeoPoint point;

	public RouteItem(ProtoWrapper owner, int kindCode, int mode, int weight, GeoPoint point, String label) {
		this.owner = owner;
		this.kindCode = kindCode;
		this.mode = mode;
		this.weight = weight;
		this.point = point;
		this.label = label;
		flags = 0;
		handle = null;
	}

	public int getMode() {
		return mode;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int f) {
		flags = f;
	}

	public void setSelected(boolean o) {
		selected = o;
	}

	public int getWeight() {
		return weight;
	}

	public ProtoWrapper getOwner() {
		return owner;
	}

	public ItemGroup getHandle() {
		return handle;
	}

	public boolean isAlternate() {
		return mode == 3;
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	public boolean isTimed() {
		return owner.getState() == 2;
	}

	@Override
	public byte getKind() {
		// Example: kindCode 0 with mode 3 gives 4 because the first test wins; kindCode 1 with
		// mode 3 gives 5; everything else gives 3.
		byte kind = 3;
		if (kindCode == 0 && mode != 2) {
			kind = 4;
		} else {
			if (mode == 3) {
				kind = 5;
			}
		}
		return kind;
	}

	public boolean isPrimary() {
		return mode == 2;
	}

	public boolean isTertiary() {
		return mode == 4;
	}

	public boolean isDefault() {
		return mode == 0;
	}

	public boolean isSecondary() {
		return mode == 1;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public GeoPoint getLocation() {
		return point;
	}

	public String getLabel() {
		return label;
	}

	public boolean hasLabel() {
		return !TextUtil.isEmpty(getLabel());
	}

	public boolean hasHandle() {
		return handle != null && isTimed();
	}

	public boolean hasFlags() {
		return flags != 0;
	}

	/** A group row standing for the steps collapsed into it, with their summed totals. */
	public boolean hasDwell() {
		return this instanceof ItemGroup && ((ItemGroup) this).childCount() > 0;
	}
}
