/*
 * Validates the name, sends NewGroupTask, and on success starts GetGroupTask; both outcomes of
 * that refresh show the success toast and finish the screen.
 */
package com.ralsarex.mobile72.ah.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralsarex.mobile72.ah.R;
import com.ralsarex.mobile72.ah.SchoolApp;
import com.ralsarex.mobile72.ah.activity.base.SchoolActivity;
import com.ralsarex.mobile72.ah.data.Result;
import com.ralsarex.mobile72.ah.data.clazzwork.ClazzWorkContactGroup;
import com.ralsarex.mobile72.ah.data.clazzwork.CommonRet;
import com.ralsarex.mobile72.ah.task.clazzwork.GetGroupTask;
import com.ralsarex.mobile72.ah.task.clazzwork.NewGroupTask;
import com.ralsarex.mobile72.ah.task.network.RequestUtils;

import java.util.List;

/**
 * Form for creating a group. After creation it refreshes the locally stored groups and closes once
 * that refresh ends; a failed refresh leaves the stored groups as they were.
 */
public class NewGroupInfo extends SchoolActivity {

	private String name;
	private String desc;

	private EditText nameInput;
	private EditText descInput;
	private NewGroupTask newgroupTask;
	private Button createBtn;

	protected SchoolApp mApp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mApp = SchoolApp.getInstance();

		setContentView(R.layout.group_info);

		nameInput = (EditText) findViewById(R.id.input_groupname);
		descInput = (EditText) findViewById(R.id.input_groupdesc);

		createBtn = (Button) findViewById(R.id.user_next);

		setTitle("创建群组");

		createBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both inputs are trimmed, so a name made only of whitespace counts as empty and
				// is rejected.
				name = nameInput.getText().toString().trim();
				desc = descInput.getText().toString().trim();
				if (name.equals("")) {

					Toast.makeText(NewGroupInfo.this, "新建群组名称不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// The description is sent trimmed and may be empty; only the name is required.
					newgroupTask = new NewGroupTask(
							RequestUtils.creatNewGroupParams(name, desc)) {
						@Override
						protected void onFailed(Exception e) {
							// After a creation failure the form stays open with its inputs, so the
							// user can try again.
							Toast.makeText(NewGroupInfo.this, "创建失败",
									Toast.LENGTH_SHORT).show();

						}

						@Override
						protected void onSucceed(Result data) {
							// Refresh the locally stored groups before closing
							GetGroupTask mGroupTask = new GetGroupTask(
									RequestUtils.createGetGroupParams("",
											String.valueOf(0), "")) {

								// The group was already created, so a failed refresh still reports
								// success and closes the screen.
								@Override
								protected void onFailed(Exception e) {
									Toast.makeText(NewGroupInfo.this, "创建成功",
											Toast.LENGTH_SHORT).show();
									finish();
								}

								@Override
								protected void onSucceed(
										CommonRet<List<ClazzWorkContactGroup>> data) {
									// Stores the fetched groups under the current account before
									// closing.
									mDataSource.insertContact(
											getAccountName(), data.list);
									Toast.makeText(NewGroupInfo.this, "创建成功",
											Toast.LENGTH_SHORT).show();
									finish();
								}
							};
							mGroupTask.execute();
							// Runs right after the refresh is started, without waiting for it to
							// finish.
							super.onSucceed(data);
						}
					};
					newgroupTask.execute();
				}
			}
		});
	}
}
