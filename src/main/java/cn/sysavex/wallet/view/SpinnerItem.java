package cn.sysavex.wallet.view;

/**
 * One choice of a {@link SpinnerPopWindow}: a key for the code and a label for the user.
 */
public class SpinnerItem {
	private String key;
	private String label;

	public SpinnerItem(String key, String label) {
		this.key = key;
		this.label = label;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return label;
	}
}
