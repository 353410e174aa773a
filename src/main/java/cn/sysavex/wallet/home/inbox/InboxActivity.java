/*
 * Shows the user's inbox as a list that loads five messages at a time and lets them open, mark as
 * read and delete messages. onCreate reads the total message count, works out the page count and
 * loads the first page. The footer button loads further pages until the last one, and isLoading
 * blocks overlapping requests. Tapping a row opens InboxDetailActivity, and the ids it returns are
 * marked read in the local list. A long press opens a menu whose delete entry shows a confirm
 * dialog fragment; its OK calls doDeletePositiveClick, then remvoeMessage, which replaces the
 * whole list with the one the server returns. pageNumber and totalPage are static, so they outlive
 * a single instance until onDestroy resets them.
 */
package cn.sysavex.wallet.home.inbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.client.framework.WApplication;
import cn.sysavex.wallet.client.framework.api.InBoxListener;
import cn.sysavex.wallet.client.framework.api.InBoxManager;
import cn.sysavex.wallet.client.framework.model.InBoxMessage;
import cn.sysavex.wallet.util.Variables;
import cn.sysavex.wallet.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class InboxActivity extends BaseActivity implements TitleBarView.OnTitleBarEventListener {
	
	/**
	 * Static, so it refers to the notice most recently shown by any instance of this activity.
	 */
	static DialogFragment infoDialog;
	/**
	 * Set both by showDeleteInfoDialog and by the fragment's own onCreateDialog;
	 * doDeletePositiveClick deletes only while this is non-null, and both dialog buttons dismiss
	 * through it.
	 */
	DialogFragment deleteInfoDialog;
	/**
	 * Shared by reference with listAdapter, so messages appended here appear after
	 * notifyDataSetChanged; remvoeMessage swaps in a different list object.
	 */
	private List<InBoxMessage> inBoxMessageAllLists = new ArrayList<InBoxMessage>();
	private ListView listView;
	private InboxListAdapter listAdapter;
	private InBoxManager inboxManager;
	private Button btnLoadMore;
	/**
	 * Server-side total read once at creation; used only to compute totalPage.
	 */
	private int msgCount = 0;
	/**
	 * Set before each request and cleared by the callbacks, so repeated footer taps cannot start a
	 * second fetch while one is pending.
	 */
	private boolean isLoading = false;
	/**
	 * Count of pages loaded so far, which also gives the next offset in pages.
	 */
	private static int pageNumber = 0;
	private static int totalPage = 0;
	private final int REQUEST_INBOX_DETAIL_CODE = 0;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox);
        inboxManager = ((WApplication)getApplication()).getInBoxManager();
        
		TitleBarView titleBarView;
		titleBarView = (TitleBarView)findViewById(R.id.titlebar_view);
		titleBarView.setTitle(getString(R.string.inbox_title));
		titleBarView.setEventListener(this);
		titleBarView.showBack(true);
		titleBarView.showInbox(false);
		
		setListView();
		msgCount = inboxManager.getAllMsgCnt();
		// Dividing by INBOX_SHOW_MAX_NUMBER (5.0) keeps the partial last page: 12 messages gives
		// ceil(2.4) = 3 pages, while integer division would give 2. With 0 messages this is 0, and
		// the first load hides the footer.
		totalPage = (int) Math.ceil(msgCount/Variables.INBOX_SHOW_MAX_NUMBER);
		// The page size 5 is written out here and in the footer handler, while totalPage divides
		// by Variables.INBOX_SHOW_MAX_NUMBER, so the two must agree for the footer to hide at the
		// right page.
		getInBoxMessage(5, 0);
		setSessionOutListener();
		
    }
	
	protected void onResume() {
		super.onResume();
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	private void showInfoDialog(int msg) {
		// Adding a fragment to a finishing activity or a destroyed fragment manager would fail, so
		// the notice is skipped then; commitAllowingStateLoss lets it commit even after state was
		// saved.
		if(!isFinishing() && !getSupportFragmentManager().isDestroyed()) {
			infoDialog = InfoDialogFragment.newInstance(msg);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(infoDialog, "INFO_DIALOG_TAG");

			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	private void showDeleteInfoDialog(int msg, InBoxMessage inboxMessage) {
		if(!isFinishing()) {
			// The fragment is kept in deleteInfoDialog so the OK and Cancel buttons can dismiss it
			// later.
			deleteInfoDialog = DeleteInfoDialogFragment.newInstance(msg,inboxMessage);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(deleteInfoDialog, "INFO_DIALOG_TAG");
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this reset a new instance would continue from the old page count: after two
		// loaded pages pageNumber stays 2, and the next screen's first load would raise it to 3.
		pageNumber = 0;
		totalPage = 0;
	}
	
	private void setListView() {
		btnLoadMore = new Button(this);
		btnLoadMore.setText(getResources().getString(R.string.inbox_check_more));
		btnLoadMore.setTextColor(Color.parseColor("#eb7005"));
		listView = (ListView) findViewById(R.id.listView);
		btnLoadMore.setBackgroundResource(R.drawable.inbox_item_bg);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(btnLoadMore);
		listAdapter = new InboxListAdapter(inBoxMessageAllLists);
		listView.setAdapter(listAdapter);
		
		btnLoadMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoading) {
					btnLoadMore.setText(getResources().getString(R.string.inbox_loading));
					// Offset in items, not pages: with pageNumber 2 this asks for 5 messages
					// starting at offset 10.
					getInBoxMessage(5, pageNumber*5);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				moveToInboxDetailScreen(position);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int flag, long id) {	
				// The list has no header view, so the row position indexes inBoxMessageAllLists
				// directly.
				displayManageMessageMenu(inBoxMessageAllLists.get(flag));
				return true;
			}
		});
	}
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case REQUEST_INBOX_DETAIL_CODE:
				if (resultCode == Activity.RESULT_OK) {
					ArrayList<InBoxMessage> readList = data.getParcelableArrayListExtra(InboxDetailActivity.UPDATE_LIST);
					for (InBoxMessage message : inBoxMessageAllLists) {
						for (InBoxMessage inBoxMessage : readList) {
							if (message.getMessageId().equals(inBoxMessage.getMessageId())) {
								message.setReadYn("Y");
							}
						}
					}
					listAdapter.notifyDataSetChanged();

				}
			break;
		}
	}
	
	/**
	 * Passes the tapped position so the detail pager opens on that message.
	 */
	private void moveToInboxDetailScreen(int position) {
		Intent intent = new Intent(this, InboxDetailActivity.class);
		// the detail screen reads this extra as an ArrayList
		intent.putExtra("data", new ArrayList<InBoxMessage>(inBoxMessageAllLists));
		intent.putExtra("flag", position);
		startActivityForResult(intent, REQUEST_INBOX_DETAIL_CODE);		
	}
	
	protected void displayManageMessageMenu( InBoxMessage inboxMessage) {
		String[] items = getResources().getStringArray(
				R.array.inbox_list_menu);
		new AlertDialog.Builder(this).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the first menu entry (delete) acts; every choice dismisses the
						// menu.
						switch (which) {
						case 0:
							displayRemoveConfirmDialog(inboxMessage);
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				}).create().show();
	}
	
	protected void displayRemoveConfirmDialog(
			final InBoxMessage inboxMessage) {
		showDeleteInfoDialog(R.string.inbox_remove_confirm_message,inboxMessage);
	}
	
	/**
	 * Deletes by message id on the server. On success the list the callback returns becomes the
	 * whole displayed list and gets a new adapter, while pageNumber is left as it was. The error
	 * callbacks close the progress dialog and show a notice, and onNoAuthorized sends the user to
	 * SIM configuration and closes this screen.
	 */
	private void remvoeMessage(final InBoxMessage inboxMessage) {
		WApplication service = (WApplication)getApplication();
		
		service.getInBoxManager().removeMsg(inboxMessage.getMessageId(), new InBoxListener() {
			
			@Override
			public void onSessionTimeOut() {
				dismissProgressDialog();
				showInfoDialog(R.string.error_connect_timeout);
			}
			
			@Override
			public void onNoResponse() {
				dismissProgressDialog();
				showInfoDialog(R.string.error_no_server_response);
			}
			
			@Override
			public void onNoNetwork() {
				dismissProgressDialog();
				showInfoDialog(R.string.error_no_available_network);
			}
			
			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				skipConfigureSimActivity(InboxActivity.this);
				InboxActivity.this.finish();
			}
			
			@Override
			public void onList(Vector<InBoxMessage> inboxList) {
				// Empties the old list object, then adopts the returned Vector as the field. Later
				// footer loads append to it, since the listeners read the field each time.
				inBoxMessageAllLists.clear();
				dismissProgressDialog();
				inBoxMessageAllLists = inboxList;
				listAdapter = new InboxListAdapter(inBoxMessageAllLists);
				listView.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError() {
				dismissProgressDialog();
				showInfoDialog(R.string.inbox_fail_to_remove);
			}
		});
	}
	
	/**
	 * Fetches up to maxNumber messages starting at item offset page, and callers pass
	 * pageNumber*5. On success pageNumber rises and the footer hides once every page is loaded.
	 * Example with 12 messages, where totalPage is 3: after the first and second loads the footer
	 * reads "load more", and after the third, 3 >= 3 hides it. With no messages totalPage is 0, so
	 * the first load hides it.
	 */
	private void getInBoxMessage(int maxNumber, int page) {
		isLoading = true;
		inboxManager.getInBoxByPage(maxNumber, page, new InBoxListener() {

			@Override
			public void onList(Vector<InBoxMessage> inboxList) {
				pageNumber++;
				isLoading = false;
				if (pageNumber >= totalPage) {
					btnLoadMore.setVisibility(View.GONE);
				} else {
					// Restores the label that the footer click replaced with the loading text.
					btnLoadMore.setText(getResources().getString(R.string.inbox_load_more));
				}
				inBoxMessageAllLists.addAll(inboxList);
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSessionTimeOut() {
				isLoading = false;
				dismissProgressDialog();
				showInfoDialog(R.string.error_connect_timeout);
			}

			@Override
			public void onNoAuthorized() {
				dismissProgressDialog();
				skipConfigureSimActivity(InboxActivity.this);
				InboxActivity.this.finish();
			}

			@Override
			public void onNoResponse() {
				isLoading = false;
				dismissProgressDialog();
				showInfoDialog(R.string.error_no_server_response);
			}

			@Override
			public void onNoNetwork() {
				isLoading = false;
				dismissProgressDialog();
				showInfoDialog(R.string.error_no_available_network);
			}

			@Override
			public void onError() {
				isLoading = false;
				dismissProgressDialog();
				showInfoDialog(R.string.error_getdata_fail);
			}
		});
	}
	
	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView textTitle;
		TextView textDate;
	}
	
	/**
	 * Reads the list it was given each time it draws, so it reflects changes to that list object
	 * but not a later reassignment of the field.
	 */
	public class InboxListAdapter extends BaseAdapter {

		private List<InBoxMessage> inBoxMessages;

		public InboxListAdapter(final List<InBoxMessage> inBoxMessagesLists) {
			this.inBoxMessages = inBoxMessagesLists;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.inbox_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.textTitle = (TextView)convertView.findViewById(R.id.textTitle);
				viewHolder.textDate = (TextView)convertView.findViewById(R.id.textDate);
				viewHolder.imageView = (ImageView)convertView.findViewById(R.id.inbox_list_imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Resources rs = getResources();
			// Only a readYn of "N" (any case) gets the unread icon and lighter background; any
			// other value, including null, is drawn as read.
			if ("N".equalsIgnoreCase(inBoxMessages.get(position).getReadYn())) {
				viewHolder.imageView.setBackgroundDrawable(rs.getDrawable(R.drawable.inbox_unread));
				convertView.setBackgroundColor(Color.parseColor("#f9f9f9"));
			} else {
				viewHolder.imageView.setBackgroundDrawable(rs.getDrawable(R.drawable.inbox_read));
				convertView.setBackgroundColor(Color.parseColor("#efeff4"));
			}
			viewHolder.textTitle.setText(inBoxMessages.get(position).getTitle());
			viewHolder.textDate.setText(inBoxMessages.get(position).getCretDtim());
			     
			return convertView;
		}

		@Override
		public int getCount() {
			return inBoxMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return inBoxMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
	}

	@Override
	public void onBackClicked() {
		finish();
	}

	@Override
	public void onInboxClicked() {
		
	}

	@Override
	public void onMoreClicked(View v) {
		
	}
	
	@Override
	public LayoutInflater getInflater() {
		return application.getInflater();
	}
	
	public static class InfoDialogFragment extends DialogFragment {
		
		/**
		 * The message resource id travels in the arguments, so a recreated fragment can rebuild
		 * the same notice.
		 */
		public static InfoDialogFragment newInstance(int msg) {
			InfoDialogFragment frag = new InfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("msg", msg);
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public void onDismiss(final DialogInterface dialog) {
			super.onDismiss(dialog);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			AlertDialog dlg = builder.create();
			// The dialog is shown first so its window content has been set up;
			// window.setContentView below then replaces that content with the custom one-button
			// layout.
			dlg.show();
			Window window = dlg.getWindow();
			
			View view = ((InboxActivity)getActivity()).getInflater().inflate(R.layout.dialog_notice_with_one_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_ok);
			
			dialogContent.setText(msg);
			
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses this notice itself.
					InfoDialogFragment.this.dismiss();
				}
			});
				
			window.setContentView(view);
			
			return dlg;
		}
	}
	/**
	 * 
	 * 删除四分消息提示按钮类
	 */
	public static class DeleteInfoDialogFragment extends DialogFragment {
		
		/**
		 * The message id and the parcelled InBoxMessage are stored in the arguments so a recreated
		 * dialog still knows which message to delete.
		 */
		public static DeleteInfoDialogFragment newInstance(int msg, InBoxMessage inboxmessage) {
			DeleteInfoDialogFragment frag = new DeleteInfoDialogFragment();
			Bundle args = new Bundle();
			args.putInt("msg", msg);
			args.putParcelable("inbox", inboxmessage);
			frag.setArguments(args);
			return frag;
		}
		
		@Override
		public void onDismiss(final DialogInterface dialog) {
			super.onDismiss(dialog);
		}
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int msg = getArguments().getInt("msg");
			final InBoxMessage inBoxMessage = getArguments().getParcelable("inbox");
			// a dialog restored after the activity is recreated is the one its buttons act on
			((InboxActivity) getActivity()).deleteInfoDialog = this;
			System.out.println("InBoxMessage:::::----:" + inBoxMessage.getMessageId());
			
			View view = ((InboxActivity)this.getActivity()).getInflater().inflate(R.layout.dialog_notice_with_two_button, null);
			TextView dialogContent = (TextView)view.findViewById(R.id.dialog_content);
			dialogContent.setText(msg);
			
			Button dialogOK = (Button)view.findViewById(R.id.button_dialog_update_ok);
			Button dialogCancel = (Button)view.findViewById(R.id.button_dialog_cancel);
			
			dialogOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((InboxActivity)getActivity()).doDeletePositiveClick(inBoxMessage);
				}
			});
			
			dialogCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (((InboxActivity) getActivity()).deleteInfoDialog != null) {
						((InboxActivity) getActivity()).deleteInfoDialog.dismiss();
					}
				}
			});
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			AlertDialog dialog = builder.create();
			// As in InfoDialogFragment, showing before setContentView lets the custom layout
			// replace the content built on show.
			dialog.show();
			dialog.setContentView(view);
			return dialog;
		}
		
	}

	/**
	 * The delete request is sent before the dialog is dismissed; its result arrives later through
	 * remvoeMessage's listener.
	 */
	final void doDeletePositiveClick(InBoxMessage inboxMessage) {
		if (deleteInfoDialog != null) {
			remvoeMessage(inboxMessage);
			deleteInfoDialog.dismiss();
		}
	}


	@Override
	public void onRegionClicked(View v) {
		
	}

	@Override
	public void onRefreshClicked(View v) {
		
	}
	
}
