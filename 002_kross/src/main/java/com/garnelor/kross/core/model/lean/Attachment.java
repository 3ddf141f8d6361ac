package com.garnelor.kross.core.model.lean;

import java.io.Serializable;

/**
 * This class specifies an attached file with its name, description, data,
 * thumbnail and mime type.
 */
public final class Attachment implements Serializable {

	/** the name of the attached file */
	private String name = "";

	/** an optional description */
	private String description = "";

	/** the data of the attachment */
	private byte[] data;

	/** a thumbnail for the attachment */
	private byte[] thumbnail;

	/** the mime type of the data */
	private String mimeType;

	// ############################# GETTER SETTER ##########################################################

	public final String getName() {
		return this.name;
	}

	public final void setName(final String value) {
		// The name starts as an empty string, but this setter also accepts null.
		this.name = value;
	}

	public final String getDescription() {
		return this.description;
	}

	public final void setDescription(final String value) {
		this.description = value;
	}

	public final byte[] getData() {
		// Returns the stored array itself, so changes by the caller show up in this attachment.
		return this.data;
	}

	public final void setData(final byte[] value) {
		// The given array is stored as is; later changes to it by the caller change the
		// attachment.
		this.data = value;
	}

	public final byte[] getThumbnail() {
		return this.thumbnail;
	}

	public final void setThumbnail(final byte[] value) {
		this.thumbnail = value;
	}

	public final String getMimeType() {
		return this.mimeType;
	}

	public final void setMimeType(final String value) {
		this.mimeType = value;
	}

}
