/* Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, no registry serves it): HomeActivity only names this type. */
package com.handmark.pulltorefresh.extras.listfragment;

import android.support.v4.app.ListFragment;

public class PullToRefreshListFragment extends ListFragment {
}
