package com.unicom.wopay.base.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.base.dialog.adapter.MenuListAdapter;
import com.unicom.wopay.life.ui.LotteryTXWActivity;
import com.unicom.wopay.life.ui.LotteryWZLActivity;
import com.unicom.wopay.utils.database.bean.RounteBean;

import java.util.ArrayList;

/** Picks one of several lottery modules; the chosen one opens with its route URL. */
public class MenuDialog extends BaseDialog {
	private final ArrayList<RounteBean> datas;

	public MenuDialog(Context context, int theme, int animation, int gravity, boolean cancle, ArrayList<RounteBean> datas) {
		super(context, theme, animation, gravity, cancle);
		this.datas = datas;
	}

	@Override
	protected View initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.wopay_dialog_menu, null);
		final MenuListAdapter adapter = new MenuListAdapter(context);
		adapter.setData(datas);
		ListView list = (ListView) view.findViewById(R.id.menuListView);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				RounteBean o = adapter.getItem(position);
				Intent itt = new Intent(context, "lottery".equals(o.get_201108()) ? LotteryWZLActivity.class
						: LotteryTXWActivity.class);
				itt.putExtra("rounteUrl", o.getRounteURL());
				context.startActivity(itt);
				dismiss();
			}
		});
		view.findViewById(R.id.menuCancelBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menuCancelBtn) {
			dismiss();
		}
	}
}
