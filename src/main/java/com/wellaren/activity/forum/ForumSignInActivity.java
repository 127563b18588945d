/*
 * Collects a user name and password, then hands them to the shared ForumManager on a background
 * thread and calls signIn, which subclasses may override. Back on the main thread, a success saves
 * both values in the CredentialStore under the module and finishes with RESULT_OK. A failure stays
 * on the screen and shows the forum's message.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.chin.news.update.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumManager;
import com.wellaren.service.common.ServiceResult;
import com.wellaren.task.BaseAsyncTask;

/**
 * Signs in to the forum of ARG_MODULE_ID; on success the credentials are stored and the result
 * is RESULT_OK.
 */
public class ForumSignInActivity extends AppCompatActivity {
	protected ApplicationContext appContext;
	protected long moduleId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		this.appContext = (ApplicationContext) getApplicationContext();
		this.moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		Button submit = (Button) findViewById(R.id.submit);
		// The button reads as the screen's title, so this layout serves the sign-up subclass too.
		submit.setText(getTitle());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});
	}

	private void submit() {
		// Only the user name is trimmed, so a name made only of spaces counts as empty.
		final String userName = ((EditText) findViewById(R.id.user_name)).getText().toString().trim();
		final String password = ((EditText) findViewById(R.id.password)).getText().toString();
		if (userName.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, R.string.fields_required, Toast.LENGTH_LONG).show();
			return;
		}
		new BaseAsyncTask() {
			@Override
			protected Object doInBackground() {
				// The manager keeps these credentials even if the sign-in fails, and sends them
				// with every later request.
				appContext.forumManager.setCredentials(userName, password);
				return signIn(appContext.forumManager);
			}

			@Override
			protected void onPostExecute(Object result) {
				ServiceResult<?> signedIn = (ServiceResult<?>) result;
				if (signedIn.success) {
					// The pair is saved here only on success.
					appContext.credentialStore.setUserName(appContext.forumManager.getModule(moduleId), userName);
					appContext.credentialStore.setPassword(appContext.forumManager.getModule(moduleId), password);
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(ForumSignInActivity.this, signedIn.message, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	/** Signs in with the credentials the manager now holds. */
	protected ServiceResult<?> signIn(ForumManager forumManager) {
		return forumManager.signIn(this.moduleId);
	}
}
