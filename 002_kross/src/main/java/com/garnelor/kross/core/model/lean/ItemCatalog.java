/*
 * Named, serializable catalog holding a raw list of CatalogItem objects, with a description,
 * active and hidden flags, and an index. findItem looks up one entry by id, and selectIds turns
 * the items into a list of their ids, narrowed by an optional ItemFilter.
 */
package com.garnelor.kross.core.model.lean;

import com.garnelor.kross.core.LanguageResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ItemCatalog implements Serializable {
	private String name;
	private LanguageResource description;
	private List items;
	private boolean active;
	private boolean hidden = false;
	private int index;

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final LanguageResource getDescription() {
		return description;
	}

	public final void setDescription(final LanguageResource description) {
		this.description = description;
	}

	public final List getItems() {
		return items;
	}

	public final void setItems(final List items) {
		this.items = items;
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(final boolean active) {
		this.active = active;
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Scans the list in order and returns the first item whose id matches, so with duplicate ids
	 * the earlier entry wins. It returns null when the list is null or nothing matches. Every
	 * element must be a CatalogItem, or the cast throws ClassCastException.
	 */
	public final CatalogItem findItem(final long id) {
		if (items == null) {
			return null;
		}

		for (final Object item : items) {
			// noinspection TypeMayBeWeakened
			final CatalogItem catalogItem = (CatalogItem)item;
			if (catalogItem.getId() == id) {
				return catalogItem;
			}
		}

		return null;
	}

	public final List selectIds(final ItemFilter filter) {

		// A null item list gives back this empty list, never null.
		final List list = new ArrayList();
		if (items == null) {
			return list;
		}

		for (final Object item : items) {
			// noinspection TypeMayBeWeakened
			final CatalogItem catalogItem = (CatalogItem)item;
			// A null filter, or a filter with null ids, keeps every item. Otherwise the long id is
			// boxed to Long for contains, so the filter list must hold Long values; for example,
			// an Integer 5 never equals a Long 5.
			if ((filter == null) || (filter.getIds() == null)
					|| filter.getIds().contains(catalogItem.getId())) {
				list.add(catalogItem.getId());
			}
		}

		return list;
	}

	public final int getIndex() {
		return index;
	}

	public final void setIndex(final int index) {
		this.index = index;
	}
}
