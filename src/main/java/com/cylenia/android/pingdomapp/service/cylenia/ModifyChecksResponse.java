/*
 * Reports the outcome of a pause or resume: the status plus whether every individual check update
 * succeeded, as opposed to only some of them.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

public class ModifyChecksResponse extends CyleniaResponse {

	private boolean mAreAllChecksUpdated;

	public ModifyChecksResponse(CyleniaResponseStatus status,
			boolean allChecksUpdated) {
		super(status);
		this.mAreAllChecksUpdated = allChecksUpdated;
	}

	@Override
	public String getAction() {
		return CyleniaService.ACTION_ModifyChecks;
	}

	public boolean areAllChecksUpdated() {
		return mAreAllChecksUpdated;
	}
}
