package com.jh.common.org;

/** Stand-in for the platform SDK's callback of GetOrgAndCreator. */
public interface GetOrgAndCreatorCallBack {
	void success(AppIdOwnerIdTypeDTO idType, String creator, boolean fromlocal);

	void fail();
}
