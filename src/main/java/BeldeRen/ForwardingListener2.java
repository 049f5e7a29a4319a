/*
 * Adapts transfer events to progress reports: onTransfer hands the byte count and total length to
 * the ProgressListener and drops data and formatInfo, while the other four callbacks do nothing.
 */
package BeldeRen;

/**
 * Forwards transfer progress to a ProgressListener.
 */
class ForwardingListener2 implements TransferListener {
	/**
	 * May be null, and then transfers are ignored.
	 */
	ProgressListener listener;

	public ForwardingListener2(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * Event for transferred data
	 */
	@Override
	public void onTransfer(byte[] data, String formatInfo, long sentOrReceived, int totalLength) {
		if (listener != null)
			listener.onProgress(sentOrReceived, totalLength);
	}

	@Override
	public void onNames(String[] strings, boolean flags[]) {}

	@Override
	public void onFileRequest(String FileName, int nLengthOfPass, int nLengthOfID, String szOnBehalfOf, boolean p_ResumePartial[]) {}

	@Override
	public void onUserRequest(int nUserID, boolean[] abort) {}

	@Override
	public void onStatus(int messageCode) {}

}
