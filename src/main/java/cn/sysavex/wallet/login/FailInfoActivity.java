/*
 * Shows a failure screen built from the optional "code" and "msg" intent extras; its cancel button
 * and the back key both call SysavexApplication.exit().
 */
package cn.sysavex.wallet.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sysavex.wallet.BaseActivity;
import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;

public class FailInfoActivity extends BaseActivity {
	
	
	private Button cancel;
	private TextView failcode,failmsg;
	/**
	 * 1 is the default when no extras arrive and hides the code line; a bundle without a "code"
	 * key yields 0, which is shown.
	 */
	private int code=1;
	private String msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_failinfo);
	
		application.addActivity(this);
		failmsg = (TextView)findViewById(R.id.failmsg_text);
		failcode = (TextView)findViewById(R.id.failcode_text);
		cancel = (Button)findViewById(R.id.cancel);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			code = bundle.getInt("code");
			msg = bundle.getString("msg");

		}
		if(code==1){
			failcode.setVisibility(View.GONE);
		}else{
			failcode.setVisibility(View.VISIBLE);
			failcode.setText("【错误代码:"+code+"】");
		}
		// A null or empty message leaves the layout's default text.
		if(msg!=null&&!msg.equals("")){
			failmsg.setText(msg);
		}

		cancel.setOnClickListener(new ButtonOnClickListener());
	}
	class ButtonOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.cancel){
				SysavexApplication.exit();
			}
		}
	}
	@Override
	public void onBackPressed() {
		SysavexApplication.exit();
	}
}
