package com.jh.common.org;

/** Stand-in for the platform SDK's app owner: type 0 is an organisation, with its id. */
public class AppIdOwnerIdTypeDTO {
	private final int ownerType;
	private final String ownerId;

	public AppIdOwnerIdTypeDTO(int ownerType, String ownerId) {
		this.ownerType = ownerType;
		this.ownerId = ownerId;
	}

	public int getOwnerType() {
		return ownerType;
	}

	public String getOwnerId() {
		return ownerId;
	}
}
