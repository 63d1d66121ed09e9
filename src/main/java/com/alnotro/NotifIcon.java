package com.alnotro;

/**
 * Used by notifications icons array.
 * **/
public final class NotifIcon {
	/**
	 * Parent service.
	 */
	final NotifIconService service;
	/**
	 * Package name.
	 */
	public String packageName;
	/**
	 * Resource id.
	 */
	public int iconId;

	/**
	 * Creates a new item.
	 * 
	 * @param parent
	 * @param packageName
	 *            Package name of the notification.
	 * @param iconId
	 *            Icon id of the package.
	 */
	public NotifIcon(NotifIconService parent, String packageName, int iconId) {
		// iconId is a resource id from packageName's resources, so it must be resolved against
		// that package, not this app.
		service = parent;
		this.packageName = packageName;
		this.iconId = iconId;
	}
}
