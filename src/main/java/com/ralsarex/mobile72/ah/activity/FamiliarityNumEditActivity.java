/*
 * Edits the relation name and phone number of a TeacherFamiliarityNumber passed in the "number"
 * extra and submits the change. The intent action only picks the title; both actions prefill from
 * that object and send the same edit request. The OK button validates the input, stores it on the
 * object, shows a cancellable sending dialog and sends the request. onUpdate with what equal to 71
 * closes the dialog, and the screen finishes with RESULT_OK when the server returns result code 1.
 */
package com.ralsarex.mobile72.ah.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.BaseData;
import com.ralsarex.mobile72.ah.data.EditFamiliarityNumResult;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.data.TeacherFamiliarityNumber;
import com.ralsarex.mobile72.ah.fragment.dialog.ProgressDialogFragment;
import com.ralsarex.mobile72.ah.task.network.EditFamiliarityNumTask;
import com.ralsarex.mobile72.ah.utils.L;
import com.ralsarex.mobile72.ah.utils.UIUtilities;

public class FamiliarityNumEditActivity extends SchoolActivity {

    private EditText et_name,et_tel;
    private String action;
    public static final String ACTION_FAMILIARITYNUM_ADD = "com.ralsarex.mobile72.ah.familiaritynum.add";
	public static final String ACTION_FAMILIARITYNUM_UPDATE = "com.ralsarex.mobile72.ah.familiaritynum.update";
	private TeacherFamiliarityNumber number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.familiaritynumedit);
		action = getIntent().getAction();
		if(ACTION_FAMILIARITYNUM_ADD.equals(action)){
			setTitle(R.string.add_fn);
		}else{
			setTitle(R.string.edit_fn);
		}
		// Both actions prefill from this extra, so callers must always supply a number.
		number = (TeacherFamiliarityNumber) getIntent().getSerializableExtra("number");
		et_name = (EditText) findViewById(R.id.et_name);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_name.setText(number.getRelation());
		et_tel.setText(number.getDn());
		
		setRightButton(R.string.ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String name = et_name.getText().toString();
				String tel = et_tel.getText().toString();
				// An empty name or phone stops here with a toast, and no request is sent.
				if(TextUtils.isEmpty(name)||TextUtils.isEmpty(tel)){
					UIUtilities.showToast(FamiliarityNumEditActivity.this, "信息不完整");
				}else{
					// The object is updated before the request goes out, so it holds the new
					// values whatever the server answers.
					number.setRelation(name);
					number.setDn(tel);
					showDialog(SendingDialogFragment.class);
					// edit type 0: edit number
					getTaskManager().EditFamiliarityNumRequest(0, name, tel, number.getNumber());
				}
			}
		});
	}
	
    @Override
    public void onUpdate(int what, BaseData data, boolean successed) {
    	super.onUpdate(what, data, successed);
    	// Only 71, the edit request, is handled here; other codes go only to the base class.
    	switch (what) {
		case 71:
			dismissDialog(SendingDialogFragment.class);
			if(!successed){
				L.e(this, "onCreateAlbumFail");
				onRequestFail(data);
			}else{
				onEditSuccess(data);
			}
			break;
		}
    }
    
    private void onEditSuccess(BaseData data) {
    	EditFamiliarityNumResult editResult=(EditFamiliarityNumResult) data;
    	// Only edit type 0 is acted on; other types are ignored.
    	switch (editResult.edittype) {
		case 0:
			Result result = editResult.result;
			// A result code of 1 means the server accepted the edit; any other code shows the
			// server's summary and keeps the screen open.
			if (result.getResult()==1) {
				UIUtilities.showToast(this, "提交成功!");
				setResult(Activity.RESULT_OK);
				finish();
			}else{
				UIUtilities.showToast(this,result.getSummary());
			}
			break;

		default:
			break;
		}
    	
    }
    /**
     * Progress dialog shown while sending; cancelling it stops the running EditFamiliarityNumTask.
     */
    public static class SendingDialogFragment extends ProgressDialogFragment {

		@Override
		protected String getMessage() {
			return getString(R.string.sending);
		}

		@Override
		protected void onCancel() {
			mTaskManager.stopTask(EditFamiliarityNumTask.class);
		}
	}

}
