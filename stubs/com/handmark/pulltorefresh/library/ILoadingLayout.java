/* Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, no registry serves it): the header's labels. */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
